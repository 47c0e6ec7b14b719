/*
 * Connects to a Dropbox account, shows its root folder in a DropboxFragment, and forwards chosen
 * images, videos and songs to a TV through a bound WSCastService. onCreate reads the account name
 * and token from the intent extras, or marks the session new with an empty token, then starts
 * LoginTask. LoginTask either lists the root folder with the token and stores the client and
 * listing in the shared data holder, or launches the Dropbox OAuth flow. onResume picks up the
 * OAuth token when the user comes back and saves it to the stored accounts before logging in
 * again; it also registers the broadcast receiver and binds the service, and onPause undoes both.
 * Cast calls send a JSON request when the login data is flagged; otherwise they keep the media in
 * pending fields, and onActivityResult replays them after a scanner-based login.
 */
package my.altetia.altetia.activity.cloud;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.ref.WeakReference;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.fragments.cloud.DropboxFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members such as activityContainer, setLoginListener, setLoginResultListener, startChildActivity,
 * startChildActivityForResult, setIcon and setupChatIndicator are not declared in this class and
 * come from the CoreActivity hierarchy.
 */
public class DropboxActivity extends CoreActivity {
    /**
     * Display name from the "account_name" extra, or the text typed in the naming dialog; after a
     * successful login it becomes the title and the cloud folder name.
     */
    String accountName;
    /**
     * Static flag set just before DownloadActivity is opened, so the next token-less onResume does
     * not finish this screen; that branch resets it to false.
     */
    public static boolean isOtherActivity;
    /**
     * isNew is true only when the activity starts without extras. isFirstTime is set in onPause,
     * so a token-less resume can only finish a new session after it has been paused at least once.
     */
    boolean isNew,isFirstTime;
    /**
     * Localized labels, loaded in onCreate before LoginTask starts; LoginTask reads them for its
     * snackbar messages.
     */
    TimeLineApiModel.LangModel lgm;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2011 is the request code the cast methods use to start BarcodeScannerAltetia. A
        // resultCode of 1 carries the scanned value in the "result" extra.
        if (requestCode == 2011) {
            // Only resultCode 1 is handled; any other result leaves the pending cast fields as
            // they were.
            if (resultCode == 1) {
                String result = data.getExtras().getString("result");

                // In hotel mode the login is followed by replaying a pending cast and notifying
                // the WSCastService listener; otherwise the scanned value only starts the login.
                if (Core.getInstance().getDataHolder().isHotel()) {

                    ShareActivity.LogIn logTask = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                    logTask.execute();
                    setLoginListener(new ShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {

                            // At most one pending item is cast, checked in the order video, image,
                            // audio; each SkipLoginCheck method clears its own pending fields
                            // afterwards.
                            if (!pendingVideoPath.equals(""))
                                castVideoToTVSkipLoginCheck(pendingVideoPath, pendingVideoName);
                            else if (!imagePathToCast.equals(""))
                                castImageToTVSkipLoginCheck(imagePathToCast, imageMime);
                            else if (!pendingSongPath.equals(""))
                                castAudioToTVSkipLoginCheck(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                            // trackTask is set only by doLoginOption; this check is separate from
                            // the cast chain, so both can run after one login.
                            if (trackTask.equals("WSCastService"))
                                wsCastServiceListener.onWSCastService(true);
                        }
                    });


                } else {
                    ShareActivity.LogIn logTask = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                    logTask.execute();
                }

            }
        } else if (requestCode == 100) {
            if (resultCode == 1) {
                String result = data.getExtras().getString("result");

                ShareActivity.LogIn logTask = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                logTask.execute();
                setLoginListener(new ShareActivity.LoginListener() {
                    @Override
                    public void onLoginCompleted() {

                        if (!pendingVideoPath.equals(""))
                            castVideoToTVSkipLoginCheck(pendingVideoPath, pendingVideoName);
                        else if (!imagePathToCast.equals(""))
                            castImageToTVSkipLoginCheck(imagePathToCast, imageMime);
                        else if (!pendingSongPath.equals(""))
                            castAudioToTVSkipLoginCheck(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                    }
                });


            }
        } else {

            // Other results go to the fragment in the container only when the intent carries
            // request_code 0; the default of 999 skips intents without that extra.
            if (data != null && data.getIntExtra("request_code", 999) == 0) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                fragment.onActivityResult(requestCode, resultCode, data);


            }

        }
    }

    /**
     * Static task holding the activity only through a WeakReference, so a running login does not
     * keep a destroyed screen alive; it yields a ready client, or null when no client could be
     * made.
     */
    static class LoginTask extends AsyncTask<Object, Object, DbxClientV2> {
        private WeakReference<DropboxActivity> weakAct;
        ProgressDialog pd;
        /**
         * Set when Dropbox rejects the stored token; onPostExecute then restarts the task once
         * with an empty token to force the OAuth flow.
         */
        boolean needReauthentication=false;
        String accessToken;

        LoginTask(String token, WeakReference<DropboxActivity> weakAct) {
            this.accessToken = token;
            this.weakAct = weakAct;
            // The dialog comes from the shared data holder rather than the activity, so the task
            // needs no strong reference to show or dismiss it.
            pd = Core.getInstance().getDataHolder().getDbxPd();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only if it is not already visible, so a retried task reuses the
            // dialog that is already on screen.
            if (pd != null && !pd.isShowing()) {
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected DbxClientV2 doInBackground(Object... objs) {
            DbxClientV2 mDBApi = null;
            DropboxActivity act = weakAct.get();
            if (act != null) {
                // This check only shows snackbars; the login continues whatever it finds.
                act.checkAppKeySetup();
                if (Utils.isDeviceOnline(act)) {

                    // isLogin stays true on the token path; the OAuth branch below sets it false,
                    // which is what lets onResume save the token that comes back.
                    act.isLogin = true;

                    // Without an access token, start the OAuth flow instead
                    if (accessToken != null && !accessToken.isEmpty()) {
                        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("altetia/4.0.39").build();
                        mDBApi = new DbxClientV2(requestConfig,accessToken);

                        try {
                            // List the root folder.
                            DbxUserFilesRequests req = mDBApi.files();
                            // An empty path lists the account root; the request object and this
                            // first listing are kept in the data holder for later use.
                            ListFolderResult listFolderResult = req.listFolder("");

                            Core.getInstance().getDataHolder().setDbxPreReq(req);
                            Core.getInstance().getDataHolder().setDbxRootFiles(listFolderResult);

                        } catch (InvalidAccessTokenException e) {
                            // A rejected token clears the client so onPostExecute takes the
                            // failure branch and can try reauthentication.
                            mDBApi = null;
                            needReauthentication = true;
                        } catch (DbxException e) {
                            mDBApi = null;
                            e.printStackTrace();
                            Snackbar.make(act.activityContainer, act.lgm.getMessages().getError(), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        act.isLogin=false;
                        mDBApi = null;
                        // Counts OAuth launches. Example: a rejected token with a count of 0
                        // starts a new task with "", which comes here and raises the count to 1; a
                        // second rejection then only dismisses the dialog, so the retry cannot
                        // loop.
                        act.authenticationCount++;

                        try {
                            // Opens the Dropbox sign-in screen; the token it produces is read back
                            // in onResume through Auth.getOAuth2Token.
                            Auth.startOAuth2Authentication(act, APP_KEY);
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                            Snackbar.make(act.activityContainer, act.lgm.getMessages().getError(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Snackbar.make(act.activityContainer, act.lgm.getMessages().getNo_internet_found(), Snackbar.LENGTH_LONG).show();

                }
            }
            // Null when the activity is gone, the device is offline, the request failed, or the
            // OAuth flow was started instead.
            return mDBApi;
        }

        @Override
        protected void onPostExecute(DbxClientV2 account) {
            super.onPostExecute(account);
            DropboxActivity act = weakAct.get();
            if (act != null) {
                if (account != null) {
                    try {
                        // On success the client and account name go into the data holder, and a
                        // DropboxFragment opens at the root directory "".
                        Core.getInstance().getDataHolder().setDropboxClient(account);
                        Core.getInstance().getDataHolder().setCloudFolderName(act.accountName);

                        Fragment frag = new DropboxFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("directory", "");
                        frag.setArguments(bundle);
                        Core.getInstance().getNavigator().beginTransaction(frag, act.getSupportFragmentManager(), R.id.container);
                        act.setTitle(act.accountName);
                        act.setIcon(R.drawable.cast_to_tv_toolbar);
                        if (act.isNew) {
                            // A new-account session also finishes whatever the data holder returns
                            // from getNewCloudFragment.
                            Core.getInstance().getDataHolder().getNewCloudFragment().finish();
                        }
                    } catch (Exception e) {
                        // Any failure while setting up the fragment dismisses the loading dialog
                        // so the screen is not left blocked.
                        e.printStackTrace();
                        if (pd != null)
                            pd.dismiss();
                    }
                } else {
                    // Reauthentication is tried only after a rejected token and only if OAuth has
                    // not been started yet in this activity.
                    if( needReauthentication && act.authenticationCount == 0) {
                        act.isReauthentication = true;
                        new LoginTask("", weakAct).execute();
                    } else {
                        if (pd != null)
                            pd.dismiss();
                    }
                }
            }
        }
    }

    Context context;
    public ProgressDialog progressDialog;
    /**
     * Index of this account in the stored accounts list, from the "cloud_pos" extra; -1 means
     * none, and then a reauthentication adds a new account instead of replacing one.
     */
    int cloudPosition = -1;
    boolean isLogin= true;

    /**
     * Created with the activity and passed to every LoginTask so the tasks refer to it only
     * weakly.
     */
    private WeakReference<DropboxActivity> weakAct = new WeakReference<DropboxActivity>(this);
    int authenticationCount = 0;
    protected OnBackPressedListener onBackPressedListener;
    /**
     * Set before the retry with an empty token, so onResume knows to replace the stored account's
     * token rather than ask for a name.
     */
    boolean isReauthentication = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud);
        // Labels must be loaded first because the title, the loading dialog and LoginTask all read
        // them.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = this;
        setTitle(lgm.getTitles().getPush2TV());

        String accessToken;
        // A missing "login_details" extra gives a null token, which LoginTask treats like an empty
        // one and answers by starting OAuth.
        if (getIntent().getExtras() != null) {
            accountName = getIntent().getExtras().getString("account_name");
            accessToken = getIntent().getExtras().getString("login_details");
            if (getIntent().hasExtra("cloud_pos")) {
                cloudPosition = getIntent().getExtras().getInt("cloud_pos");
            }
        } else {
            isNew = true;
            accessToken = "";
        }
        // The dialog is built and stored in the data holder before the task runs, so onPreExecute
        // has a dialog to show.
        progressDialog = ProgressDialogUtil.setupLoadingDialog(context, lgm.getTitles().getConnecting(), true);
        Core.getInstance().getDataHolder().setDbxDialog(progressDialog);
        new LoginTask(accessToken, weakAct).execute();
    }

    public interface OnBackPressedListener {
        /**
         * Returns true to let the default back handling run, false to consume the press.
         */
        public boolean doBack();
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {

        // A registered listener decides first; without one the press goes straight to the default
        // handling.
        if (onBackPressedListener != null) {
            if (onBackPressedListener.doBack())
                super.onBackPressed();
        } else {
            super.onBackPressed();

        }

        // Runs after the back handling whatever the listener returned: when the service reports a
        // TV connection and its MEDIA_TYPE is "show", request 111 is sent with an empty JSON body.
        if (WSCastService.isConnectedToTV) {
            if (WSCastService.MEDIA_TYPE.equals("show")) {
                JSONObject jObj = new JSONObject();
                try {

                    mService.SendRequestToTV(context, 111, jObj,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cloud_menu, menu);
        // The alert item gets a custom layout, and the click listener is set on that layout
        // because an action view takes the item's clicks.
        final MenuItem item = menu.findItem(R.id.cloud_menu_alert);
        MenuItemCompat.setActionView(item, R.layout.menu_item_custom);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        final TextView tv = (TextView) notifCount.findViewById(R.id.menu_item_custom_count);

        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before starting DownloadActivity so the resume after coming back does not
                // finish a new session.
                isOtherActivity = true;
                startChildActivity(new Intent(DropboxActivity.this, DownloadActivity.class));

            }
        });
        return true;
    }

    /**
     * Receives the outcome of a "WSCastService" login: true after a login, false when none was
     * needed.
     */
    public void setWsCastServiceListener(WSCastServiceListener wsCastServiceListener) {
        this.wsCastServiceListener = wsCastServiceListener;
    }

    public WSCastServiceListener wsCastServiceListener;

    public interface WSCastServiceListener {
        public void onWSCastService(boolean isLoggedIn);
    }

    private void checkAppKeySetup() {

        // Check to make sure that we have a valid app key
        if (APP_KEY.startsWith("CHANGE") || APP_SECRET.startsWith("CHANGE")) {
            Snackbar.make(activityContainer, "You must apply for an app key and secret from developers.dropbox.com, and add them to the app before trying it.", Snackbar.LENGTH_LONG).show();
            return;
        }

        // Check if the app has set up its manifest properly.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY;
        String uri = scheme + "://1/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        // An empty result means no installed activity, including this app's manifest entries,
        // handles the db- scheme, so the OAuth redirect could not come back.
        if (pm.queryIntentActivities(testIntent, 0).isEmpty()) {
            Snackbar.make(activityContainer, "URL scheme in your app's " +
                    "manifest is not set up correctly. You should have a " +
                    "com.dropbox.client2.android.AuthActivity with the " +
                    "scheme: " + scheme, Snackbar.LENGTH_LONG).show();
        }
    }


    // Dropbox app credentials:
    private static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    /**
     * checkAppKeySetup reads both values, but only APP_KEY is passed to startOAuth2Authentication.
     */
    private static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes what onResume sets up: the receiver is registered and the service bound on every
        // resume, so both must be released on every pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
        // Marks that a pause has happened; a later token-less resume of a new session then
        // finishes the screen.
        isFirstTime = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        setupChatIndicator();

        // Returns the token left by a finished OAuth flow, or null when no flow has completed.
        String dropboxToken = Auth.getOAuth2Token();

        if (dropboxToken != null) {
            try {



                // The else below belongs to the inner if, so nothing happens here while isLogin is
                // true; only after the OAuth branch has run is the token saved.
                if(!isLogin)
                if(isReauthentication && cloudPosition != -1) {
                    AccountUtils accountUtils = new AccountUtils(this);
                    AccountsModel model = accountUtils.getAccounts();
                    AccountsModel.AccountDetails accountDetail = new AccountsModel.AccountDetails();
                    accountDetail.cloud = "dropbox";
                    // Keeps the stored display name and swaps in the new token; for example, a
                    // pair ("Work", oldToken) at cloudPosition becomes ("Work", newToken).
                    accountDetail.account = Pair.create(model.item.get(cloudPosition).account.first, dropboxToken);
                    model.item.set(cloudPosition, accountDetail);
                    accountUtils.saveAccounts(model);
                    new LoginTask(dropboxToken, weakAct).execute();
                } else {
                    View view = getLayoutInflater().inflate(R.layout.edit_text_in_dialog, null);
                    final EditText edittext = (EditText) view.findViewById(R.id.etComments);
                    // A first-time account needs a display name before it is stored, so the dialog
                    // cannot be cancelled by touch and only its buttons continue.
                    final AlertDialog renameDialog  = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                            .setMessage(lgm.getTitles().getEnter_a_name_for_your_dropbox())
                            .setCancelable(false)
                            .setView(view)
                            .setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AccountsModel.AccountDetails accountDetail = new AccountsModel.AccountDetails();
                                    accountDetail.cloud = "dropbox";
                                    accountDetail.account = Pair.create(edittext.getText().toString(), dropboxToken);
                                    AccountUtils accountUtils = new AccountUtils(DropboxActivity.this);
                                    AccountsModel model = accountUtils.getAccounts();
                                    // The new account is inserted before the last stored entry;
                                    // with three entries it goes to index 2 and the old last entry
                                    // moves to index 3.
                                    model.item.add(model.item.size()-1, accountDetail);
                                    accountUtils.saveAccounts(model);
                                    // Set before the task starts so onPostExecute uses the typed
                                    // name as the title and folder name.
                                    accountName = edittext.getText().toString();
                                    new LoginTask(dropboxToken, weakAct).execute();
                                }
                            })
                            .setNegativeButton(lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancelling closes the screen without saving the token;
                                    // isLogin is reset to true.
                                    finish();
                                    isLogin = true;
                                }
                            })
                            .show();
                }

            } catch (IllegalStateException e) {
                // An IllegalStateException thrown while saving or showing the dialog is reported
                // in a snackbar instead of crashing onResume.
                Snackbar.make(activityContainer, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
            }
        } else {         //when we click on back button without providing login details then we need to close this cloud page also.
            // Finishes only a new session that was paused before and is not coming back from
            // DownloadActivity, which covers leaving the OAuth screen without signing in.
            if (isFirstTime && !isOtherActivity) {
                if (isNew) {
                    finish();
                }
            }
            isOtherActivity = false;


        }
        registerBroadcastReceiver();

        // The service is started first because bindService is called with flags 0, and a bind
        // without BIND_AUTO_CREATE does not create a service that is not running.
        if (!WSCastService.isServiceRunning)
            startService(new Intent(getApplicationContext(),WSCastService.class));
        Intent bindIntent = new Intent(DropboxActivity.this,WSCastService.class);
        isBound = bindService(bindIntent, connection,0);

    }


    private boolean isBound = false;
    /**
     * Cast requests kept while a login is pending; an empty string means nothing is pending, which
     * is what onActivityResult tests.
     */
    private String pendingVideoPath = "", pendingVideoName = "";
    private String imagePathToCast = "", imageMime = "";

    public String pendingSongPath = "", pendingSongTitle = "", pendingCoverPath = "", pendingArtist = "";
    /**
     * Task name from the last doLoginOption call; onActivityResult compares it with
     * "WSCastService".
     */
    private String trackTask = "";


    public void castImageToTV(String finalPath, final String filetype) {
        // With the login flag set the image is sent at once as step "show" with request 102;
        // otherwise it is kept pending until the scanner-based login finishes.
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(finalPath);
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("url", finalPath);
                jObj.put("step", "show");
                jObj.put("type", filetype);

                // Images set the stop flag to true, while video and audio casts set it to false.
                WSCastService.SendStopCommandToTVStick = true;
                ((DropboxActivity) context).mService.SendRequestToTV(context, 102, jObj,null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            imagePathToCast = "";
            imageMime = "";
        } else {
            imagePathToCast = finalPath;
            imageMime = filetype;
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {

                    // The retry goes through castImageToTV again, so the login flag is checked a
                    // second time.
                    castImageToTV(imagePathToCast, filetype);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            // The session access token from the data holder is copied into the login data before
            // the scanner login uses it.
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            // Without camera permission only the permission request (code 200) is made; this call
            // does not start the scanner.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// Marshmallow+
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                Intent hotelcode = new Intent(this, BarcodeScannerAltetia.class);
                // Request code 2011 is the one onActivityResult handles with a hotel-mode replay
                // of the pending cast.
                hotelcode.putExtra("TRACE_REQ_CODE", 2011);
                startChildActivityForResult(hotelcode, 2011);
            }
        }
    }

    /**
     * Same request as castImageToTV without the flag check, for callers that have already
     * completed or skipped the login.
     */
    public void castImageToTVSkipLoginCheck(String finalPath, final String filetype) {
        File file = new File(finalPath);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("url", finalPath);
            jObj.put("step", "show");
            jObj.put("type", filetype);

            WSCastService.SendStopCommandToTVStick = true;
            ((DropboxActivity) context).mService.SendRequestToTV(context, 102, jObj,null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        imagePathToCast = "";
        imageMime = "";

    }

    public void castVideoToTV(String url, String name) {

        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(url);
            // The type comes from the name after its last dot: "clip.mp4" gives "mp4" and the URL
            // becomes url + "#.mp4"; a name without a dot yields the whole name.
            String ext = name.substring(name.lastIndexOf(".") + 1);
            JSONObject jObj = new JSONObject();

            try {
                jObj.put("url", url + "#." + ext);
                jObj.put("step", "video");
                jObj.put("type", ext);
                jObj.put("title", name);

                WSCastService.SendStopCommandToTVStick = false;
                mService.SendRequestToTV(this ,102, jObj,null);
                // Cleared after a new video is sent so the service does not treat the new media as
                // paused.
                WSCastService.IS_MEDIA_PAUSED = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingVideoPath = "";
            pendingVideoName = "";
        } else {
            pendingVideoPath = url;
            pendingVideoName = name;
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    // The retry reads the pending fields, which still hold this request until a
                    // successful send clears them.
                    castVideoToTV(pendingVideoPath, pendingVideoName);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// Marshmallow+
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                Intent hotelcode = new Intent(this, BarcodeScannerAltetia.class);
                hotelcode.putExtra("TRACE_REQ_CODE", 2011);
                startChildActivityForResult(hotelcode, 2011);
            }
        }
    }

    public void castAudioToTV(String url, String name, String image, String artist) {

        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(url);
            // Unlike video, the type comes from the URL, and the image parameter is never sent;
            // artworkUrl is always empty and the cover path is only kept as pending.
            String ext = url.substring(url.lastIndexOf(".") + 1);
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("url", url);
                jObj.put("step", "music");
                jObj.put("type", ext);
                jObj.put("artworkUrl", "");
                jObj.put("title", name);
                jObj.put("artist", artist);

                WSCastService.SendStopCommandToTVStick = false;
                ((DropboxActivity) context).mService.SendRequestToTV(context, 102, jObj,null);
                WSCastService.IS_MEDIA_PAUSED = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingSongPath = "";
            pendingSongTitle = "";
            pendingCoverPath = "";
            pendingArtist = "";
        } else {
            pendingSongPath = url;
            pendingSongTitle = name;
            pendingCoverPath = image;
            pendingArtist = artist;
            ((ShareActivity) context).setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castAudioToTV(pendingSongPath, pendingSongTitle, pendingCoverPath, pendingArtist);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// Marshmallow+
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                Intent hotelcode = new Intent(context, BarcodeScannerAltetia.class);
                startChildActivityForResult(hotelcode, 2011);
            }
        }


    }

    /**
     * Sends a song without the login check, using the same request as castAudioToTV, then clears
     * all four pending song fields.
     */
    public void castAudioToTVSkipLoginCheck(String url, String name, String image, String artist) {

        File file = new File(url);
        String ext = url.substring(url.lastIndexOf(".") + 1);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("url", url);
            jObj.put("step", "music");
            jObj.put("type", ext);
            jObj.put("artworkUrl", "");
            jObj.put("title", name);
            jObj.put("artist", artist);

            WSCastService.SendStopCommandToTVStick = false;
            ((DropboxActivity) context).mService.SendRequestToTV(context, 102, jObj,null);
            WSCastService.IS_MEDIA_PAUSED = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingSongPath = "";
        pendingSongTitle = "";
        pendingCoverPath = "";
        pendingArtist = "";
    }

    /**
     * Sends a video without the login check, building the type and URL from the name as
     * castVideoToTV does, then clears the pending video.
     */
    public void castVideoToTVSkipLoginCheck(String url, String name) {
        File file = new File(url);
        String ext = name.substring(name.lastIndexOf(".") + 1);
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("url", url + "#." + ext);
            jObj.put("step", "video");
            jObj.put("type", ext);
            jObj.put("title", name);

            WSCastService.SendStopCommandToTVStick = false;
            mService.SendRequestToTV(this,102, jObj,null);
            WSCastService.IS_MEDIA_PAUSED = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingVideoPath = "";
        pendingVideoName = "";
    }

    /**
     * Stores the request in the pending fields for the given task, runs
     * ShareActivity.DoLoginOption with codes 200 and 2011, and casts once that reports back. An
     * unknown task name sets no pending fields and matches no case in the callbacks.
     */
    public void doLoginOption(final String path, final String name, final String type, final String image, final String artist, String trackTask) {
        this.trackTask = trackTask;

        switch (trackTask){
            case "castVideoToTV":
                pendingVideoPath = path;
                pendingVideoName = name;
                break;
            case "castImageToTV":
                imagePathToCast = path;
                imageMime = type;
                break;
            case "castAudioToTV":
                pendingSongPath = path;
                pendingSongTitle = name;
                pendingCoverPath = image;
                pendingArtist = artist;
                break;
        }

        Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        // The current activity from the data holder and this activity are both passed; the boolean
        // flags set the login option's behavior.
        ShareActivity.DoLoginOption loginOption = new ShareActivity.DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(), this, 200, 2011, true, true, trackTask,false,false,false);
        loginOption.execute();
        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginSuccess(String trackTask) {
                // The callbacks cast with the captured parameters rather than the pending fields,
                // so a later change to the fields does not affect this request.
                switch (trackTask) {
                    case "castVideoToTV":
                        castVideoToTVSkipLoginCheck(path, name);
                        break;
                    case "castImageToTV" :
                        castImageToTVSkipLoginCheck(path, type);
                        break;
                    case "castAudioToTV" :
                        castAudioToTVSkipLoginCheck(path, name, image, artist);
                        break;
                    case "WSCastService":
                        wsCastServiceListener.onWSCastService(true);
                        break;
                }
            }

            @Override
            public void onLoginNotRequired(String trackTask) {
                switch (trackTask) {
                    case "castVideoToTV":
                        castVideoToTVSkipLoginCheck(path, name);
                        break;
                    case "castImageToTV" :
                        castImageToTVSkipLoginCheck(path, type);
                        break;
                    case "castAudioToTV" :
                        castAudioToTVSkipLoginCheck(path, name, image, artist);
                        break;
                    case "WSCastService":
                        // When no login was needed the WSCastService listener gets false instead
                        // of true.
                        wsCastServiceListener.onWSCastService(false);
                        break;
                }
            }

            @Override
            public void onLoginCancel() {

            }
        });
    }


    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            // Stores the service for the cast methods and turns off position updates.
            mService = binder.getService();
            isBound = true;
            mService.enablePositionUpdate(false);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the service reference on disconnect; isBound keeps its value until onPause
            // unbinds.
            mService = null;
        }
    };
    /**
     * Null until the service connects and after it disconnects; the cast and back methods call it
     * without a null check.
     */
    public WSCastService mService;


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // Only the first matching extra is handled; of all the keys, only the TV disconnected,
            // TV connected and device_not_found cases show a snackbar, and the rest are read and
            // ignored.
            if (bundle != null) {

                if (intent.hasExtra("status_connection")) {
                    String string = bundle.getString("status_connection");
                } else if (intent.hasExtra("Disconnected with TV")) {
                    String string = bundle.getString("Disconnected with TV");
                    Snackbar.make(activityContainer, lgm.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("Connected with TV")) {
                    Snackbar.make(activityContainer, lgm.getMessages().getPairing_successful(), Snackbar.LENGTH_LONG).show();
                } else if (intent.hasExtra("status_request")) {
                    String string = bundle.getString("status_request");
                } else if (intent.hasExtra("service_log")) {
                    String string = bundle.getString("service_log");
                } else if (intent.hasExtra("status_timer")) {
                    String string = bundle.getString("status_timer");
                } else if (intent.hasExtra("socket_error")) {
                    String string = bundle.getString("socket_error");

                } else if (intent.hasExtra("toast_message")) {
                    String string = bundle.getString("toast_message");
                } else if (intent.hasExtra("device_not_found")) {
                    String string = bundle.getString("device_not_found");
                    Snackbar.make(activityContainer, string, Snackbar.LENGTH_LONG).show();

                }
            }
        }
    };

    private void registerBroadcastReceiver() {

        IntentFilter intentFilter = new IntentFilter("broadcast_media_cast");
        // Listens only for the local "broadcast_media_cast" action; onPause unregisters the same
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

}
