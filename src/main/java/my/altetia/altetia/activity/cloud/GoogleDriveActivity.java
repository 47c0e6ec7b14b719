/*
 * Lets the user open a Google Drive account and cast media from it to a TV. onCreate reads the
 * display name and Google account name from the launching intent and passes the account name to
 * initialGoogleDrive. That method builds an OAuth2 Drive credential and either opens the account
 * picker or shows a GoogleDriveFragment at the root folder; a picked account is named by the user,
 * saved through AccountUtils, and fed back into the same method. Between onResume and onPause the
 * activity binds to WSCastService and listens for local cast broadcasts. Each cast method either
 * sends request 102 at once, or stores the media as pending and starts a QR login whose result
 * (2012) replays the cast.
 */
package my.altetia.altetia.activity.cloud;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.io.File;
import java.util.Arrays;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.fragments.cloud.GoogleDriveFragment;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.cloud.AccountsModel;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;

public class GoogleDriveActivity extends CoreActivity {
    /**
     * Consulted by onBackPressed: when set, the default back handling runs only if doBack returns
     * true. It is cleared in onDestroy.
     */
    protected GoogleDriveActivity.OnBackPressedListener onBackPressedListener;
    TimeLineApiModel.LangModel lgm;
    /**
     * accountName is the user-chosen display name, used as the title and root folder name.
     * loginDetails is the Google account name given to the credential.
     */
    String accountName, loginDetails;
    /**
     * True only when the activity starts without extras, meaning a new account is being added;
     * after a successful setup this closes the NewCloudActivity kept in the data holder.
     */
    boolean isNew;
    /**
     * Request codes matched in onActivityResult: the account picker returns under 1 and an
     * authorization retry under 2.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1;
    public static final int REQUEST_AUTHORIZATION = 2;
    public static final int PERMISSION_GET_ACCOUNTS = 3;
    /**
     * The full Drive scope, passed to GoogleAccountCredential.usingOAuth2.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/drive" };
    private GoogleAccountCredential mCredential;
    private boolean isBound = false;
    Context context;
    public WSCastService mService;

    /**
     * Media saved when a cast is tried before login, so the login listener can replay it. The
     * fields are reset to empty strings after a send.
     */
    private String pendingVideoPath = "";
    private String pendingVideoName = "";
    private String imagePathToCast = "";
    private String imageMime = "";
    public String pendingSongPath = "", pendingSongTitle = "", pendingCoverPath = "", pendingArtist = "";


    /**
     * Connection used by onResume. mService stays null until onServiceConnected runs, so the cast
     * methods depend on the binding having completed.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to WSCastService, cast the IBinder and get the WSCastService instance
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;
            mService.enablePositionUpdate(false);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only mService is cleared here; isBound stays true, so onPause still unbinds.
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud);
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        context = this;
        setTitle(lgm.getTitles().getPush2TV());
        // Extras mean a saved account is being reopened. No extras mean a new account, so
        // loginDetails is null and the account picker opens.
        if (getIntent().getExtras() != null) {
            accountName = getIntent().getExtras().getString("account_name");
            loginDetails = getIntent().getExtras().getString("login_details");
        } else {
            isNew = true;
            loginDetails = null;
        }
        initialGoogleDrive(loginDetails);

    }

    /**
     * The credential uses exponential back-off and selects loginDetails as its account. With null,
     * no account is selected and the picker starts with request code 1. With an account and a
     * network, the credential and display name go to the shared data holder and the container
     * shows a GoogleDriveFragment for folder id "root". Without Play Services or a network only a
     * snackbar appears and the container stays empty.
     */
    void initialGoogleDrive(String loginDetails) {
        mCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(loginDetails);
        if (isGooglePlayServicesAvailable()) {
            if (mCredential.getSelectedAccountName() == null) {
                startChildActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            } else {
                if (Utils.isDeviceOnline(this)) {
                    Core.getInstance().getDataHolder().setCredential(mCredential);
                    Core.getInstance().getDataHolder().setCloudFolderName(accountName);
                    Fragment fragment = new GoogleDriveFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "root");
                    bundle.putString("name", accountName);
                    fragment.setArguments(bundle);
                    // Allowing state loss lets the commit go through even if the activity's state
                    // was already saved, as can happen on the path back from the picker dialog.
                    Core.getInstance().getNavigator().beginTransactionAllowingStateLoss(fragment, getSupportFragmentManager(), R.id.container);
                    setTitle(accountName);
                    setIcon(R.drawable.cast_to_tv_toolbar);
                    // Finishes the chooser screen that launched this activity, so going back does
                    // not return to it.
                    if (isNew)
                        Core.getInstance().getDataHolder().getNewCloudFragment().finish();
                } else {
                    Snackbar.make(activityContainer, "No network connection available.", Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            Snackbar.make(activityContainer, "Google Play Services required: " + "after installing, close and relaunch this app.", Snackbar.LENGTH_LONG).show();

        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                String accountName;
                // The assignment inside the condition only runs after the OK result, data and
                // extras checks pass, so a missing account name skips the dialog entirely.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null
                        && (accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)) != null) {
                    final String keyAccountName = accountName;
                    final View dialogView = getLayoutInflater().inflate(R.layout.edit_text_in_dialog, null);
                    final EditText edittext = (EditText) dialogView.findViewById(R.id.etComments);
                    // Asks for a display name for the picked account. Because the dialog is not
                    // cancelable, only OK or Cancel can close it, and Cancel finishes the
                    // activity.
                    new AlertDialog.Builder(this, R.style.AlertDialogStyle).setMessage(lgm.getTitles().getEnter_a_name_for_your_google_drive()).setCancelable(false).setView(dialogView).setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mCredential.setSelectedAccountName(GoogleDriveActivity.this.accountName);
                            AccountsModel.AccountDetails accountDetails = new AccountsModel.AccountDetails();
                            accountDetails.cloud = "google_drive";
                            // Stores the pair (typed display name, picked account name). Typing
                            // "Work" for a picked account gives Pair("Work", that account).
                            accountDetails.account = Pair.create(edittext.getText().toString(), keyAccountName);
                            AccountUtils accountUtils = new AccountUtils(GoogleDriveActivity.this);
                            AccountsModel accountsModel = accountUtils.getAccounts();
                            // Inserts the new account just before the list's current last entry,
                            // so that entry stays at the end after saving.
                            accountsModel.item.add(accountsModel.item.size() - 1, accountDetails);
                            accountUtils.saveAccounts(accountsModel);
                            // The typed name becomes the display name before initialGoogleDrive
                            // runs, so the fragment and the title both use it.
                            GoogleDriveActivity.this.accountName = edittext.getText().toString();
                            // Re-enters setup with the picked account name, so the credential now
                            // has an account and the fragment can be shown.
                            initialGoogleDrive(keyAccountName);
                        }
                    }).setNegativeButton(lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            finish();
                        }
                    }).show();

                } else if (resultCode == RESULT_CANCELED) {
                    // Only an explicit cancel closes the activity; other non-OK results leave it
                    // open with an empty container.
                    Snackbar.make(activityContainer, "Account unspecified.", Snackbar.LENGTH_LONG).show();
                    finish();
                }

                break;
            case REQUEST_AUTHORIZATION:
                // Any failed authorization goes back to the account picker. On success, setup runs
                // again with the account name returned in the result.
                if (resultCode != RESULT_OK) {
                    startChildActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                } else {
                    String authorizedAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    initialGoogleDrive(authorizedAccountName);
                }
                break;
            // Result code 1 from this request carries a "result" string, used to run a
            // ShareActivity.LogIn task. Any other result is passed to the superclass.
            case 100:
                if (resultCode == 1) {
                    String result = data.getExtras().getString("result");
                    ShareActivity.LogIn task = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                    task.execute();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // 2012 is the scanner request started by the cast methods. In hotel mode, a login
            // listener replays one pending cast, checking video, then image, then audio. Otherwise
            // only the login task runs.
            case 2012:
                if (resultCode == 1) {
                    String result = data.getExtras().getString("result");
                    if (Core.getInstance().getDataHolder().isHotel()){
                        ShareActivity.LogIn task = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                        task.execute();
                        setLoginListener(new ShareActivity.LoginListener() {
                            @Override
                            public void onLoginCompleted() {
                                if (pendingVideoPath != ""){
                                    castVideoToTV(pendingVideoPath,pendingVideoName);
                                }else if (imagePathToCast != ""){
                                    castImageToTV(imagePathToCast, imageMime);
                                }
                                else if (pendingSongPath != ""){
                                    castAudioToTV(pendingSongPath,pendingSongTitle,pendingCoverPath,pendingArtist);
                                }
                            }
                        });
                    } else {
                        ShareActivity.LogIn task = new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 1, result);
                        task.execute();
                    }

                }
                break;
            default:
                // Results are forwarded to the fragment in the container only when the data
                // carries request_code 0. With no such extra the default 999 applies, and nothing
                // is forwarded.
                if (data != null && data.getIntExtra("request_code", 999) == 0) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupChatIndicator();
        registerBroadcastReceiver();
        // Starts the service first when it is not running, because the bind below passes flags 0
        // and so does not create the service.
        if (!WSCastService.isServiceRunning){
            Intent intent = new Intent(getApplicationContext(), WSCastService.class);
            startService(intent);
        }

        // Bind to WSCastService
        Intent intent = new Intent(this, WSCastService.class);
        // isBound records only whether the bind call was accepted, not whether onServiceConnected
        // has run yet.
        isBound = bindService(intent, connection, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerBroadcastReceiver in onResume, so the receiver is active only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // isBound is set by bindService, so unbinding also happens if the connection never
        // completed or the service disconnected.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        String playTest = permissions.length > 0 ? permissions[0].substring(permissions[0].lastIndexOf(".")+1) : "";
        super.onRequestPermissionsResult(requestCode , permissions , grantResults);
    }
    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to date.
     */
    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, resolvable or not, counts as
        // unavailable.
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            apiAvailability.isUserResolvableError(connectionStatusCode);
            return false;
        }
        return true;
    }


    /**
     * Implemented by fragments that handle back themselves. Returning true lets the activity then
     * run its default back handling.
     */
    public interface OnBackPressedListener {
        public boolean doBack();
    }

    public void setOnBackPressedListener(GoogleDriveActivity.OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onDestroy() {
        onBackPressedListener = null;
        super.onDestroy();
    }

    /**
     * The listener, when set, decides whether the default back runs. Afterwards, if a TV is
     * connected and showing an image (media type "show", the step castImageToTV sends), request
     * 111 goes to the TV with an empty JSON body. Any exception is only logged.
     */
    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null) {
            if (onBackPressedListener.doBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        if((WSCastService.isConnectedToTV && WSCastService.MEDIA_TYPE.equals("show"))) {
                JSONObject jsonObject = new JSONObject();
                try {
                    mService.SendRequestToTV(context, 111, jsonObject, null);
                }catch (Exception E){
                    E.printStackTrace();
                }
        }
    }

    /**
     * When the login flag is set, sends request 102 with the url, step "video", type and title,
     * marks the media as not paused, and clears the pending video. Otherwise it saves the video as
     * pending and registers a listener that calls this method again. It then copies the access
     * token into the login data and asks for the camera permission (request 200) or opens the
     * scanner (request 2012).
     */
    public void castVideoToTV(String path, String vidName) {

        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(path);
            // The type is the text after the last dot: "clip.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1, so the whole path is used.
            String extension = path.substring(path.lastIndexOf(".") + 1);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", path);
                jsonObject.put("step", "video");
                jsonObject.put("type", extension);
                jsonObject.put("title", vidName);
                mService.SendRequestToTV(this, 102, jsonObject, null);
                WSCastService.IS_MEDIA_PAUSED = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingVideoPath = "";
            pendingVideoName = "";
        } else {
            pendingVideoPath = path;
            pendingVideoName = vidName;
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castVideoToTV(pendingVideoPath,pendingVideoName);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            // Without the camera permission only the permission request is made. The scanner is
            // not opened here, so the cast waits until this method is called again.
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 200);
            else {
                Intent intentZ = new Intent(this, BarcodeScannerAltetia.class);
                startChildActivityForResult(intentZ, 2012);
            }

        }
    }

    /**
     * Same flow as castVideoToTV, but with step "show" and the given MIME string as the type. The
     * request is sent through the activity held in context, whose service must already be bound.
     */
    public void castImageToTV(String path, String mime) {
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(path);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", path);
                jsonObject.put("step", "show");
                jsonObject.put("type", mime);
                ((GoogleDriveActivity) context).mService.SendRequestToTV(context, 102, jsonObject, null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            imagePathToCast = "";
            imageMime = "";

        } else {
            imagePathToCast = path;
            imageMime = mime;
            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    // Replays using the stored path together with the MIME value captured when
                    // this listener was created.
                    castImageToTV(imagePathToCast,mime);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 200);
            else {
                Intent intentZ = new Intent(this, BarcodeScannerAltetia.class);
                startChildActivityForResult(intentZ, 2012);
            }

        }
    }

    /**
     * Same flow as castVideoToTV, with step "music", an empty artworkUrl, and the title and
     * artist. coverArt is kept only in the pending fields, not sent.
     */
    public void castAudioToTV(String path, String title, String coverArt, String artist) {
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            File file = new File(path);
            String extension = path.substring(path.lastIndexOf(".") + 1);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", path);
                jsonObject.put("step", "music");
                jsonObject.put("type", extension);
                jsonObject.put("artworkUrl", "");
                jsonObject.put("title", title);
                jsonObject.put("artist", artist);
                ((GoogleDriveActivity) context).mService.SendRequestToTV(context, 102, jsonObject, null);
                WSCastService.IS_MEDIA_PAUSED = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pendingSongPath = "";
            pendingSongTitle = "";
            pendingCoverPath = "";
            pendingArtist = "";

        } else {
            pendingSongPath = path;
            pendingSongTitle = title;
            pendingCoverPath = coverArt;
            pendingArtist = artist;
            ((ShareActivity) context).setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castAudioToTV(pendingSongPath,pendingSongTitle,pendingCoverPath,pendingArtist);
                }
            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{CAMERA}, 200);
            else {
                Intent intentZ = new Intent(context, BarcodeScannerAltetia.class);
                startChildActivityForResult(intentZ, 2012);
            }

        }
    }


    /**
     * Inflates the cloud menu and gives the alert item a custom action view. Tapping that view
     * opens DownloadActivity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cloud_menu, menu);
        MenuItem item = menu.findItem(R.id.cloud_menu_alert);
        MenuItemCompat.setActionView(item, R.layout.menu_item_custom);
        RelativeLayout notifCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        TextView tv = (TextView) notifCount.findViewById(R.id.menu_item_custom_count);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startChildActivity(new Intent(GoogleDriveActivity.this, DownloadActivity.class));
            }
        });
        return true;
    }

    private void registerBroadcastReceiver() {
        // Listens only for local broadcasts with the "broadcast_media_cast" action.
        IntentFilter filter = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }
    /**
     * Checks the extras keys in a fixed order, and the first key present wins. Only the
     * disconnect, connect and device_not_found keys show a snackbar; the other branches read the
     * value and do nothing with it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (intent.hasExtra("status_connection")) {
                    String message = extras.getString("status_connection");

                }
                else if (intent.hasExtra("Disconnected with TV")) {
                    String message = extras.getString("Disconnected with TV");

                    Snackbar.make(activityContainer, lgm.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();
                }
                else if (intent.hasExtra("Connected with TV")) {
                    Snackbar.make(activityContainer, lgm.getMessages().getPairing_successful(), Snackbar.LENGTH_LONG).show();
                }

                else if (intent.hasExtra("status_request")) {
                    String message = extras.getString("status_request");
                }
                else if (intent.hasExtra("service_log")) {
                    String message = extras.getString("service_log");

                }
                else if (intent.hasExtra("status_timer")) {
                    String message = extras.getString("status_timer");

                }
                else if (intent.hasExtra("socket_error")) {
                    String message = extras.getString("socket_error");
                }
                else if (intent.hasExtra("toast_message")) {
                    String message = extras.getString("toast_message");

                }
                else if (intent.hasExtra("device_not_found")) {
                    String message = extras.getString("device_not_found");

                    // The snackbar text is the string sent with the device_not_found extra itself.
                    Snackbar.make(activityContainer, message, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    };

}
