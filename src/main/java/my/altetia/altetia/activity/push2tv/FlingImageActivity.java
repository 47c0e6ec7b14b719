/*
 * Hosts a photo-folder fragment and sends a chosen image to a TV through WSCastService. onResume
 * starts the service if it is not running, binds to it and registers a local receiver for
 * "broadcast_media_cast" updates, and onPause undoes the receiver and the binding. castToTV sends
 * at once when logged in and on Wi-Fi. Otherwise it saves the path, sets a login listener and
 * opens the barcode scanner, whose result in onActivityResult starts a login that then triggers
 * the cast. doLoginOption runs a login-option task and sends its outcome either to
 * wsCastServiceListener or to castToTVSkipLoginCheck, depending on the task name.
 */
package my.altetia.altetia.activity.push2tv;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.fragments.push2tv.FlingImageFolderFragment;
import my.altetia.altetia.model.TimeLineApiModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlingImageActivity extends CoreActivity {

    /**
     * Handled in onActivityResult, where a result code of 1 only installs a listener that casts
     * imagePathToCast.
     */
    public static final int PERMISSION_REQUEST_ACCOUNTS = 100;
    /**
     * Request code for the camera permission that castToTV asks for before the barcode scanner can
     * open.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 200;
    FrameLayout frame;
    FlingImageFolderFragment flingImageFolderFragment;
    ProgressBar progressBar;
    /**
     * Set when the binding connects and cleared on disconnect; both cast methods call it directly.
     */
    public WSCastService mService;
    TimeLineApiModel.LangModel lgm;
    /**
     * Set to this in onCreate; the cast methods cast it back to FlingImageActivity to reach
     * mService.
     */
    Context context;

    /**
     * Task name saved by doLoginOption; after a scanner login, "WSCastService" routes to
     * wsCastServiceListener instead of casting.
     */
    private String trackTask = "";
    /**
     * Keeps the image path across the login detour so the listener can cast it afterwards.
     */
    private String imagePathToCast = "";


    /**
     * Holds the bindService result so onPause unbinds only after a successful bind.
     */
    private boolean isBound = false;


    /**
     * Called from onResume and paired with the unregister in onPause, so updates arrive only while
     * this screen is in the foreground.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Checks the extras keys in a fixed order and acts on the first match. Only disconnect,
     * connect and device_not_found lead to a snackbar.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (intent.hasExtra("status_connection"))
                    extras.getString("status_connection");
                else if (intent.hasExtra("Disconnected with TV")) {
                    extras.getString("Disconnected with TV");
                    Snackbar.make(activityContainer, lgm.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("Connected with TV")) {
                    Snackbar.make(activityContainer, lgm.getMessages().getPairing_successful(), Snackbar.LENGTH_LONG).show();

                } else if (intent.hasExtra("status_request"))
                    extras.getString("status_request");
                else if (intent.hasExtra("service_log")) {
                    extras.getString("service_log");
                } else if (intent.hasExtra("status_timer")) {
                    extras.getString("status_timer");
                } else if (intent.hasExtra("socket_error")) {
                    extras.getString("socket_error");
                } else if (intent.hasExtra("toast_message")) {
                    extras.getString("toast_message");
                } else if (intent.hasExtra("device_not_found")) {

                    // The snackbar text is the string carried by the broadcast itself.
                    String errorDeviceNotFound = extras.getString("device_not_found");
                    Snackbar.make(activityContainer, errorDeviceNotFound, Snackbar.LENGTH_LONG).show();
                }
            }

        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder comes from the same process, which lets it be cast to the service's
            // LocalBinder to reach the service object.
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;
            // Position updates are switched off as soon as the service connects.
            mService.enablePositionUpdate(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Code 2010 is the barcode scanner started by castToTV. Its "result" extra holds the
        // scanned text, which is passed to LogIn with the stored login data.
        switch (requestCode) {
            case PERMISSION_REQUEST_ACCOUNTS:
                if (resultCode == 1) {

                    setLoginListener(new ShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {
                            castToTVSkipLoginCheck(imagePathToCast);
                        }
                    });

                }
                break;

            case 2010:
                if (resultCode == 1) {
                    String path = intent.getExtras().getString("result");
                    new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 0, path).execute();
                    setLoginListener(new ShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {
                            if (trackTask.equals("WSCastService")) {
                                wsCastServiceListener.onWSCastService(true);
                            } else {
                                castToTVSkipLoginCheck(imagePathToCast);
                            }

                        }
                    });
                }
                break;
        }
    }

    /**
     * Called for the "WSCastService" task: true after a login completes, false when no login was
     * needed.
     */
    public interface WSCastServiceListener {
        void onWSCastService(boolean isLogin);
    }

    public WSCastServiceListener wsCastServiceListener;

    public void setWsCastServiceListener(WSCastServiceListener wsCastServiceListener) {
        this.wsCastServiceListener = wsCastServiceListener;
    }

    /**
     * Casts at once when logged in and on Wi-Fi; otherwise it shows the Wi-Fi dialog, or starts
     * the login flow and retries from the login listener.
     */
    public void castToTV(final String imagePath) {
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {

            if (!ShareActivity.isWifiAvailable(this)) {
                ShareActivity.doWifiDialog(this);
            } else {
                File file = new File(imagePath);
                // The service serves the file on port 8888 and returns the URL the TV will load.
                String mServerURL = WSCastService.makeTheService(context, 8888, file, imagePath);
                // The type is the text after the last dot, so ".../pic.jpg" gives "jpg"; with no
                // dot, lastIndexOf returns -1 and the whole URL is used.
                String type = mServerURL.substring(mServerURL.lastIndexOf(".") + 1);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", mServerURL);
                    jsonObject.put("step", "show");
                    jsonObject.put("type", type);
                    // The static flag is raised before every show request, using request code 102.
                    WSCastService.SendStopCommandToTVStick = true;
                    ((FlingImageActivity) context).mService.SendRequestToTV_skipWifiCheck(context, 102, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            imagePathToCast = imagePath;
            // The listener calls castToTV again, so the login state is checked once more before
            // sending.
            setLoginListener(new ShareActivity.LoginListener() {

                @Override
                public void onLoginCompleted() {
                    castToTV(imagePathToCast);
                }

            });
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            // Copies the data holder's access token into the login data before the scanner login
            // runs.
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            // Without camera permission only the permission request is made, and the scanner is
            // not opened in that call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                Intent jk_intent = new Intent(this, BarcodeScannerAltetia.class);
                startChildActivityForResult(jk_intent, 2010);
            }
        }
    }

    /**
     * Repeats castToTV's logged-in branch without checking the login flag; used once a login has
     * finished or was not needed.
     */
    public void castToTVSkipLoginCheck(final String imagePath) {
        if (!ShareActivity.isWifiAvailable(this)) {
            ShareActivity.doWifiDialog(this);
        } else {
            File file = new File(imagePath);
            String mServerURL = WSCastService.makeTheService(context, 8888, file, imagePath);
            String type = mServerURL.substring(mServerURL.lastIndexOf(".") + 1);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", mServerURL);
                jsonObject.put("step", "show");
                jsonObject.put("type", type);
                WSCastService.SendStopCommandToTVStick = true;
                ((FlingImageActivity) context).mService.SendRequestToTV_skipWifiCheck(context, 102, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the path and task, starts DoLoginOption with the given offsets, and installs a result
     * listener. A cancelled login does nothing.
     */
    public void doLoginOption(final String imgPath, String tasks, int mobile_offset, int json_offset) {
        imagePathToCast = imgPath;
        trackTask = tasks;
        Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        new ShareActivity.DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(), this, mobile_offset, json_offset, true, false, tasks, false, false, false).execute();
        setLoginResultListener(new ShareActivity.LoginResultListener() {

            @Override
            public void onLoginSuccess(String task) {
                if (task.equals("WSCastService")) {
                    wsCastServiceListener.onWSCastService(true);
                } else {
                    castToTVSkipLoginCheck(imgPath);
                }

            }

            @Override
            public void onLoginNotRequired(String tasks) {
                if (tasks.equals("WSCastService")) {
                    wsCastServiceListener.onWSCastService(false);
                } else {
                    castToTVSkipLoginCheck(imgPath);
                }
            }

            @Override
            public void onLoginCancel() {
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An empty back stack means the user is back on the folder list, so the photo icon and
        // title are restored.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setIcon(R.drawable.photocategory);
            setTitle(lgm.getTitles().getPhotos());

        }

        // While connected, leaving sends request 111 with an empty JSON object; any exception is
        // only printed.
        if (WSCastService.isConnectedToTV) {
            JSONObject jsonObject = new JSONObject();
            try {
                WSCastService.SendStopCommandToTVStick = true;
                mService.SendRequestToTV(context, 111, jsonObject, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fling);
        context = this;
        frame = findViewById(R.id.container);
        flingImageFolderFragment = new FlingImageFolderFragment();
        // The folder fragment is placed in the container before the labels are loaded.
        Core.getInstance().getNavigator().beginTransaction(flingImageFolderFragment, getSupportFragmentManager(), R.id.container);
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        chatLy.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    protected void onResume() {
        setIcon(R.drawable.photocategory);
        setTitle(lgm.getTitles().getPhotos());
        setupChatIndicator();
        registerBroadcastReceiver();
        // Bind flags of 0 do not create the service, so it is started here first when not already
        // running.
        if (!WSCastService.isServiceRunning) {
            startService(new Intent(getApplicationContext(), WSCastService.class));
        }
        Intent intent = new Intent(this, WSCastService.class);
        isBound = bindService(intent, connection, 0);
        super.onResume();

    }
}
