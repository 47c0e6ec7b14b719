/*
 * Shows a screen for sending local media to a TV: a list of local media sources, a horizontal
 * strip of recent images and videos loaded off the main thread, and a grid of cloud accounts with
 * an edit mode that fades in a blurred overlay. Casting goes through the bound WSCastService: the
 * file is served on port 8888 and its URL is sent to the TV as a JSON request. If the user is not
 * logged in, the requested media is parked in the pending fields and a scanner or login flow runs,
 * and its result handler replays the cast. onResume registers the status receiver and binds the
 * service, and onPause undoes both. Static height fields, filled by one-shot layout listeners,
 * size the blur overlay.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;

import my.altetia.altetia.R;
import my.altetia.altetia.adapter.cloud.CloudGridAdapter;
import my.altetia.altetia.adapter.push2tv.Push2TvMainListRecycleAdapter;
import my.altetia.altetia.adapter.push2tv.Push2TvMainPageRecyclerAdapter;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.utils.DividerItemDecoration;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.BlurringView;
import my.altetia.altetia.utils.cloud.ExpandableHeightGridView;
import my.altetia.altetia.utils.push2tv.MakeImageVideoRecent;

import org.json.JSONException;
import org.json.JSONObject;

public class Push2TvMainActivity extends CoreActivity implements ObservableScrollViewCallbacks {

    public static final String FOLDER = "folder";
    public static final String FILE = "file";

    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String AUDIO = "audio";

    public static final String ADD = "add";

    public static final String CLOUD_SELECTED_POSITION = "cloud_pos";
    public static final String LOGIN_DETAILS = "login_details";
    public static final String DOWNLOAD_LIST = "download_list";
    public static final String DROPBOX = "dropbox";
    public static final String GOOGLE_DRIVE = "google_drive";
    public static final String FTP = "ftp";
    public static final String ACCOUNTS = "accounts";
    public static final String ACCOUNT_NAME = "account_name";
    /**
     * Media asked for before login completed; the login-completed listeners read these fields to
     * replay the same cast after the scanner or login result returns.
     */
    private String pendingMediaPath = "";
    private String pendingMediaStep = "";
    private String pendingMediaTitle ="";

    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult; the camera
     * request uses 200 and the scanner activity uses 2013, so the values must stay distinct.
     */
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 1;
    LinearLayoutManager linearLayoutManager;
    TimeLineApiModel.LangModel labels;

    RecyclerView listView;
    RecyclerView recyclerView;
    RelativeLayout relativeLayout;
    ObservableScrollView mScrollView;

    ProgressBar progressBar;
    ExpandableHeightGridView cloudGrid;
    TextView cloudGridTitle;
    View cloudGridTitleLine;
    CloudGridAdapter cloudGridAdapter;
    TextView edit;
    LinearLayout blurLayout;
    LinearLayout cloudTitle;
    /**
     * Static so the static setBlurViewHeight listeners can reach them; they outlive any one
     * instance, which is why init zeroes the heights on each onResume and onDestroy clears the
     * view only when it belongs to this activity.
     */
    static BlurringView mBlurringView;
    static int blurHeight;
    static int gridHeight;
    static int screenHeight;

    public WSCastService mService;
    /**
     * Set from bindService's return value and by the connection callbacks; onPause checks it so
     * unbindService is only called while a binding is held.
     */
    private boolean isBound = false;

    /**
     * Receives the local binder once bindService connects; mService stays null until then, so cast
     * calls made before the connection have no service to send through.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the binder to obtain the bound WSCastService instance
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;

            // Called on every connect, so position updates are turned off each time this screen
            // binds.
            mService.enablePositionUpdate(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            isBound = false;
        }
    };
    /**
     * Handles status broadcasts from the cast service. Intents without extras are ignored, and
     * keys are tested in a fixed order where the first match wins. Only the disconnect, connect,
     * toast_message and device_not_found keys show a Snackbar; the other keys only read their
     * value.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                try {
                    if (intent.hasExtra("status_connection")) {
                        data.getString("status_connection");
                    } else if (intent.hasExtra("Disconnected with TV")) {
                        data.getString("Disconnected with TV");
                        // Shows the localized unpaired text from labels, not the extra's own
                        // value.
                        Snackbar.make(activityContainer, labels.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();
                    } else if (intent.hasExtra("Connected with TV")) {
                        Snackbar.make(activityContainer, labels.getMessages().getPairing_successful(), Snackbar.LENGTH_LONG).show();
                    } else if (intent.hasExtra("status_request")) {
                        data.getString("status_request");
                    } else if (intent.hasExtra("service_log")) {
                        data.getString("service_log");
                    } else if (intent.hasExtra("status_timer")) {
                        data.getString("status_timer");
                    } else if (intent.hasExtra("socket_error")) {
                        data.getString("socket_error");
                    } else if (intent.hasExtra("toast_message")) {
                        String status = data.getString("toast_message");
                        Snackbar.make(activityContainer, status, Snackbar.LENGTH_LONG).show();
                    } else if (intent.hasExtra("device_not_found")) {
                        String msg = data.getString("device_not_found");
                        Snackbar.make(activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens only for the local action "broadcast_media_cast". It is called from each onResume
     * and paired with the unregister in onPause, so the receiver is never registered twice.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }


    /**
     * Adds a listener that runs once, at the next global layout, and then removes itself. The
     * grid's measured height replaces its previous share of blurHeight, clamped to at least
     * screenHeight, and is applied to the overlay; any other view only adds its height. The
     * overlay height uses whatever blurHeight holds when the grid's listener runs, so other views
     * count only if their listeners ran first.
     */
    public static void setBlurViewHeight(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (view.getId() == R.id.cloud_grid) {
                    // Subtracting the old grid height lets a re-measure replace rather than stack.
                    // Example: blurHeight 760 with grid 300, new grid 450, gives 760 - 300 + 450 =
                    // 910; with screenHeight 1680 it is then raised to 1680.
                    blurHeight -= gridHeight;
                    gridHeight = view.getMeasuredHeight();
                    blurHeight += gridHeight;
                    if (blurHeight < Push2TvMainActivity.screenHeight) {
                        blurHeight = Push2TvMainActivity.screenHeight;
                    }
                    mBlurringView.getLayoutParams().height = blurHeight;

                } else {
                    // Non-grid views only add. Since init resets blurHeight to 0 before these
                    // listeners are added in onResume, the total is rebuilt on each resume.
                    blurHeight += view.getMeasuredHeight();
                }

            }
        });
    }

    /**
     * Casts a local file when the login flag is set and Wi-Fi is available; without Wi-Fi it shows
     * the Wi-Fi dialog. When not logged in it saves the request, installs a listener that calls
     * this method again (rechecking the flag), and opens the barcode scanner, asking for the
     * camera first if needed.
     */
    public void castToTV(String nameWithPath, String step,String title) {
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            if (ShareActivity.isWifiAvailable(Push2TvMainActivity.this)) {
                File src = new File(nameWithPath);
                // Serves the file through the service on port 8888 and gets back its URL. The type
                // is the text after the last dot, e.g. ".../clip.mp4" gives "mp4"; a URL with no
                // dot makes lastIndexOf return -1, so the whole URL becomes the type.
                String url = WSCastService.makeTheService(Push2TvMainActivity.this, 8888, src, nameWithPath);
                String type = url.substring(url.lastIndexOf(".") + 1);
                JSONObject jmsg = new JSONObject();
                try {
                    jmsg.put("url", url);
                    jmsg.put("step", step);
                    jmsg.put("type", type);
                    jmsg.put("title", title);


                    // Request code 102 carries url, step, type and title. The skip-Wi-Fi-check
                    // variant is used because Wi-Fi was already checked above.
                    this.mService.SendRequestToTV_skipWifiCheck(Push2TvMainActivity.this, 102, jmsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ShareActivity.doWifiDialog(this);
                return;
            }
        } else {
            // Saved so the listener below and onActivityResult can replay the same cast after
            // login.
            this.pendingMediaPath=nameWithPath;
            this.pendingMediaStep=step;
            this.pendingMediaTitle=title;
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castToTV(pendingMediaPath,pendingMediaStep,pendingMediaTitle);
                }
            });
            Core.getInstance().getDataHolder().getLoginData()
                    .setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData()
                    .setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            // The scanner needs the camera. Without the grant, the request goes out with code 200,
            // which onRequestPermissionsResult passes to super. With the grant, the scanner starts
            // at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA
                }, 200);
            } else {
                // The scanner result comes back to onActivityResult under request code 2013 with
                // result code 1.
                Intent intent = new Intent(this, BarcodeScannerAltetia.class);
                intent.putExtra("TRACE_REQ_CODE", 2013);
                startChildActivityForResult(intent, 2013);
            }
        }
    }

    /**
     * Same send path as castToTV's logged-in branch but with no login flag check; the login
     * callbacks use it once login has succeeded or was not needed.
     */
    public void castToTVSkipLoginCheck(String nameWithPath, String step,String title) {
        if (ShareActivity.isWifiAvailable(Push2TvMainActivity.this)) {
            File src = new File(nameWithPath);
            String url = WSCastService.makeTheService(Push2TvMainActivity.this, 8888, src, nameWithPath);
            String type = url.substring(url.lastIndexOf(".") + 1);
            JSONObject jmsg = new JSONObject();
            try {
                jmsg.put("url", url);
                jmsg.put("step", step);
                jmsg.put("type", type);
                jmsg.put("title", title);

                this.mService.SendRequestToTV_skipWifiCheck(Push2TvMainActivity.this, 102, jmsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ShareActivity.doWifiDialog(this);
            return;
        }
    }

    /**
     * Saves the pending media, then runs the shared login task with this activity, codes 200 and
     * 2013 and the label "Push2TV". The result listener captures the method's own arguments rather
     * than the pending fields, so it casts exactly what was passed here. Success and
     * login-not-required both cast; cancel does nothing.
     */
    public void doLoginOption(String nameWithPath,String step,String title) {
        pendingMediaPath = nameWithPath;
        pendingMediaStep = step;
        pendingMediaTitle = title;
        Core.getInstance().getDataHolder().getLoginData()
                .setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        Core.getInstance().getDataHolder().getLoginData()
                .setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        ShareActivity.DoLoginOption doLoginOption = new ShareActivity.DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(),
                this, 200,
                2013, true, true, "Push2TV",
                false, false, false);
        doLoginOption.execute();
        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginSuccess(String message) {
                castToTVSkipLoginCheck(nameWithPath,step,title);
            }

            @Override
            public void onLoginNotRequired(String message) {
                castToTVSkipLoginCheck(nameWithPath,step,title);
            }
        });

    }

    /**
     * Zeroes the static blur heights and computes the space below the bars. Example: display 1920,
     * action bar 168, status bar 72 gives screenHeight 1680. If the status bar dimen is not found,
     * getIdentifier returns 0 and the pixel lookup throws; onResume's catch then absorbs it and
     * skips the rest of its setup.
     */
    void init(){
        blurHeight = 0;
        gridHeight = 0;
        screenHeight = 0;
        TypedArray styledAttributes = getApplicationContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        screenHeight = Utils.getDisplayHeight(getApplicationContext()) - actionBarHeight - statusBarHeight;
    }

    /**
     * Result code 1 marks success for both requests. For 2013 the scanned "result" string is
     * passed with the login data to the LogIn task, and a listener then casts the pending media.
     * For 100 only the listener is installed. Both listeners cast without rechecking the login
     * flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2013 && resultCode == 1) {
            Bundle res = data.getExtras();
            String result = res.getString("result");
            ShareActivity.LogIn s = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 0, result);
            s.execute();
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castToTVSkipLoginCheck(pendingMediaPath,pendingMediaStep,pendingMediaTitle);
                }
            });


        }
        if (requestCode == 100 && resultCode == 1) {
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castToTVSkipLoginCheck(pendingMediaPath,pendingMediaStep,pendingMediaTitle);
                }
            });
        }

    }

    /**
     * In edit mode, back only leaves edit mode and stays on the screen. Otherwise the activity
     * finishes, and if the service reports a TV connection with media type "show", request 111 is
     * sent with an empty payload. Any failure in that send is printed rather than thrown.
     */
    @Override
    public void onBackPressed() {
        if (Core.getInstance().getDataHolder().isEditMode()) {
            stopEditMode();
        } else {
            super.onBackPressed();
            try {
                if (WSCastService.isConnectedToTV && WSCastService.MEDIA_TYPE.equals("show")) {
                    JSONObject jmsg = new JSONObject();
                    this.mService.SendRequestToTV(Push2TvMainActivity.this, 111, jmsg, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Wires the views and starts loading recent media, but the cloud grid, receiver and service
     * binding are set up in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push2tv_main);

        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        setTitle(labels.getTitles().getPush2TV());
        setIcon(R.drawable.cast_to_tv_toolbar);
        chatLy.setVisibility(View.VISIBLE);

        listView = (RecyclerView) findViewById(R.id.activity_push2tv_main_local_listView);
        recyclerView = (RecyclerView) findViewById(R.id.activity_push2tv_main_recent_recyclerView);
        relativeLayout = (RelativeLayout) findViewById(R.id.activity_push2tv_main_recent_recyclerView_layout);
        mScrollView = (ObservableScrollView) findViewById(R.id.activity_push2tv_main_scrollView);
        mScrollView.setScrollViewCallbacks(this);
        progressBar = (ProgressBar) findViewById(R.id.activity_push2tv_main_recent_progressBar);


        cloudGrid = (ExpandableHeightGridView) findViewById(R.id.cloud_grid);
        cloudGridTitle = (TextView) findViewById(R.id.cloud_grid_title);
        cloudGridTitleLine = (View) findViewById(R.id.cloud_grid_title_line);


        // The toolbar back button is hidden unless the data holder is in hotel mode.
        if (!Core.getInstance().getDataHolder().isHotel()) {
            findViewById(R.id.toolbar_back).setVisibility(View.INVISIBLE);
        }
        try {
            cloudGridTitle.setText(labels.getTitles().getExternal_sources());
            cloudGridTitle.setTextColor(Core.getInstance().getDataHolder().getBaseColorDark());
            cloudGridTitleLine.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        linearLayoutManager = new LinearLayoutManager(Push2TvMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The recent strip stays hidden behind the spinner until LoadData's onPostExecute sets its
        // adapter.
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        edit = (TextView) findViewById(R.id.edit);
        edit.setText(labels.getTitles().getEdit());
        blurLayout = (LinearLayout) findViewById(R.id.blur_layout);
        cloudTitle = (LinearLayout) findViewById(R.id.cloud_title);
        mBlurringView = (BlurringView) findViewById(R.id.blurring_view);

        listView.setAdapter(new Push2TvMainListRecycleAdapter(Push2TvMainActivity.this));
        listView.setHasFixedSize(true);
        // This manager disables the list's own vertical scrolling, and together with nested
        // scrolling being off below, the outer ObservableScrollView does all the scrolling.
        CustomLinearLayoutManager _layoutManager = new CustomLinearLayoutManager(Push2TvMainActivity.this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(_layoutManager);
        listView.addItemDecoration(new DividerItemDecoration(this, Math.round(Utils.convertDpToPixel(13, this)),
                R.drawable.recycler_view_list_divider));
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setNestedScrollingEnabled(false); //Remove nested scroll
        // Recent items are read from storage, so LoadData starts here only when the permission is
        // already granted; otherwise onRequestPermissionsResult starts it after a grant.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            new LoadData().execute();
        }

    }

    /**
     * Mirrors onResume: the receiver is unregistered and the service unbound, so each resume can
     * register and bind again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    /**
     * The static view is cleared only when it belongs to this instance, so a newer instance's view
     * set in its own onCreate is not wiped.
     */
    @Override
    protected void onDestroy() {
        if (mBlurringView != null && mBlurringView.getContext() == this) {
            mBlurringView = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the storage request: a grant loads the recent media. A denial that still allows
     * asking again shows a dialog whose OK button asks again with the same code, so the answer
     * returns here. A denial that no longer allows asking does nothing. Other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        final String str = labels.getTitles().getPlease_allow_this_app_to_access_your_media_folder();
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: load the recent media.
                    new LoadData().execute();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Permission denied, but it may still be requested again
                    AlertDialog alertDialog = new AlertDialog.Builder(Push2TvMainActivity.this, R.style.AlertDialogStyle)
                            .setMessage("You need to allow access to external storage.")
                            .setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(Push2TvMainActivity.this,
                                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                            PERMISSION_READ_EXTERNAL_STORAGE);
                                }
                            }).setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the dialog only shows the localized media-access
                                    // message; the recent strip keeps its spinner.
                                    Snackbar.make(activityContainer, str, Snackbar.LENGTH_SHORT).show();
                                }
                            }).create();
                    alertDialog.show();

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }

    /**
     * Rebuilds the cloud grid, its listeners and the service connection on every resume. Any
     * exception is printed and the remaining steps are skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
        try {
            AccountUtils accountUtils = new AccountUtils(this);
            // An empty account store gets one entry with cloud set to ADD and placeholder name and
            // email, so the grid always has at least one item.
            if (accountUtils.isAccountsEmpty().isEmpty()) {
                AccountsModel accountsModel = new AccountsModel();
                accountsModel.item = new ArrayList<>();
                AccountsModel.AccountDetails accountDetails = new AccountsModel.AccountDetails();
                accountDetails.cloud = ADD;
                accountDetails.account = Pair.create("no name", "no email");
                accountsModel.item.add(accountDetails);
                accountUtils.saveAccounts(accountsModel);
            }

            // init must run before the listeners are added so the blur heights accumulate from
            // zero.
            init();
            setBlurViewHeight(blurLayout);
            setBlurViewHeight(cloudTitle);
            setBlurViewHeight(cloudGrid);
            cloudGridAdapter = new CloudGridAdapter(this);
            cloudGridAdapter.notifyDataSetChanged();
            cloudGrid.setAdapter(cloudGridAdapter);

            cloudGrid.setExpanded(true);

            cloudGridAdapter.SetOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    startEditMode();
                    // Returning false leaves the long press unconsumed after edit mode starts.
                    return false;
                }
            });
            // The edit label toggles edit mode based on the shared flag in the data holder, which
            // the adapter also reads.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Core.getInstance().getDataHolder().isEditMode()) {
                        startEditMode();
                    } else {
                        stopEditMode();
                    }
                }
            });
            registerBroadcastReceiver();
            // The service is started first so that it runs on its own. The bind uses flag 0, which
            // does not create the service by itself, and its return value sets isBound.
            if (!WSCastService.isServiceRunning)
                startService(new Intent(getApplicationContext(), WSCastService.class));
            isBound = bindService(new Intent(Push2TvMainActivity.this, WSCastService.class), connection, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parallax: the recent strip moves by half the scroll distance, e.g. scrollY 200 gives 100;
     * integer division makes 201 also give 100.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        ViewHelper.setTranslationY(relativeLayout, scrollY / 2);
    }

    /**
     * Required by ObservableScrollViewCallbacks; no action is needed on touch down or up.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Points the overlay at blurLayout and redraws it, makes it clickable so it catches touches,
     * and fades it from 0 to 1 over 500 ms. The edit label becomes Cancel. The global flag is set
     * before the grid refresh so the adapter reads the new mode.
     */
    void startEditMode() {
        mBlurringView.setBlurredView(blurLayout);
        mBlurringView.invalidate();
        mBlurringView.setClickable(true);
        mBlurringView.setVisibility(View.VISIBLE);
        edit.setText(labels.getButtons().getCancel());
        ObjectAnimator animation = ObjectAnimator.ofFloat(mBlurringView, "alpha", 0f, 1f);
        animation.setDuration(500);
        animation.start();
        Core.getInstance().getDataHolder().setEditMode(true);
        cloudGridAdapter.notifyDataSetChanged();
    }

    /**
     * Fades the overlay to alpha 0 over 500 ms and makes it unclickable, but leaves it VISIBLE;
     * startEditMode sets visibility again each time. The flag is cleared before the grid refresh.
     */
    void stopEditMode() {
        mBlurringView.setClickable(false);
        ObjectAnimator animation = ObjectAnimator.ofFloat(mBlurringView, "alpha", 1f, 0f);
        animation.setDuration(500);
        animation.start();
        edit.setText(labels.getTitles().getEdit());
        Core.getInstance().getDataHolder().setEditMode(false);
        cloudGridAdapter.notifyDataSetChanged();
    }

    /**
     * A linear layout manager that refuses vertical scrolling, so the list lays out its full
     * height inside the scroll view.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Builds the recent media list in the background. onPostExecute runs on the main thread, hides
     * the spinner, and binds the recent items the data holder then holds to the horizontal strip.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new MakeImageVideoRecent(getApplicationContext()).makeRecents();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new Push2TvMainPageRecyclerAdapter(Core.getInstance().
                    getDataHolder().getRecentItems(), Push2TvMainActivity.this));
            super.onPostExecute(aVoid);
        }
    }
}
