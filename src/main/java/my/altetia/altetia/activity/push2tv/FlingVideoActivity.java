/*
 * Shows a video folder browser and sends a chosen local video to a paired TV through a bound
 * WSCastService. Each resume starts the service if it is not running, binds to it and registers
 * for local "broadcast_media_cast" intents, and each pause undoes both. A cast builds a JSON
 * request from the URL returned by WSCastService.makeTheService, that URL's extension as the type,
 * and the title, then sends it with code 102. When the login flag is unset, the path and name are
 * kept as pending, a barcode scan (request 2009) feeds a login, and a login listener retries the
 * cast.
 */
package my.altetia.altetia.activity.push2tv;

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
import my.altetia.altetia.fragments.push2tv.FlingVideoFolderFragment;
import my.altetia.altetia.model.TimeLineApiModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlingVideoActivity extends CoreActivity {

    /**
     * Task name from doLoginOption; when it equals "WSCastService", login completion notifies
     * wsCastServiceListener instead of casting, and castToTV resets it to "" so its retry casts.
     */
    private String trackTask = "";
    /**
     * Set in onServiceConnected and nulled on disconnect; both cast methods call it directly, so
     * they rely on the binding having connected.
     */
    public WSCastService mService;
    /**
     * Path and name of the video waiting for login, kept so login callbacks can cast the same
     * file.
     */
    private String pendingVideoPath = "";
    private String pendingVideoName = "";
    /**
     * Holds bindService's return value and guards unbindService in onPause.
     */
    private boolean isBound = false;


    Context context;
    FrameLayout frame;

    FlingVideoFolderFragment flingVideoFolderFragment;
    TimeLineApiModel.LangModel labels;


    /**
     * Called with true after a successful login and with false when login was not required, for
     * the "WSCastService" task only.
     */
    public interface WSCastServiceListener {
        void onWSCastService(boolean result);
    }

    public WSCastServiceListener wsCastServiceListener;

    public void setWsCastServiceListener(WSCastServiceListener wsCastServiceListener) {
        this.wsCastServiceListener = wsCastServiceListener;
    }

    // WSCastService service binding
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // cast the IBinder and get the WSCastService instance
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) service;
            mService = binder.getService();
            isBound = true;


            // Position updates are switched off on every fresh bind, since each onResume binds
            // again.
            mService.enablePositionUpdate(false);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };

    /**
     * Checks extras in a fixed order and acts on the first key present; only the disconnect,
     * connect and device_not_found keys show a Snackbar, the others are read and ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {

            Bundle b = intent.getExtras();
            if (b != null) {
                if (intent.hasExtra("status_connection")) {

                    String message = b.getString("status_connection");


                } else if (intent.hasExtra("Disconnected with TV")) {

                    String message = b.getString("Disconnected with TV");
                    Snackbar.make(activityContainer, labels.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_SHORT).show();

                } else if (intent.hasExtra("Connected with TV")) {

                    Snackbar.make(activityContainer, labels.getMessages().getPairing_successful(), Snackbar.LENGTH_SHORT).show();

                } else if (intent.hasExtra("status_request")) {

                    String message = b.getString("status_request");

                } else if (intent.hasExtra("service_log")) {

                    String message = b.getString("service_log");

                } else if (intent.hasExtra("status_timer")) {

                    String message = b.getString("status_timer");

                } else if (intent.hasExtra("socket_error")) {

                    String message = b.getString("socket_error");

                } else if (intent.hasExtra("toast_message")) {

                    String message = b.getString("toast_message");

                } else if (intent.hasExtra("device_not_found")) {

                    String message = b.getString("device_not_found");
                    Snackbar.make(activityContainer, message, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        // Register to receive cast status messages.
        IntentFilter intentFilter = new IntentFilter("broadcast_media_cast");
        // Registered in onResume and unregistered in onPause, so cast messages only arrive while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(FlingVideoActivity.this).registerReceiver(mReceiver, intentFilter);
    }


    public void castToTV(String path, String videoFile) {

        // The login flag decides between casting now and running the scan-and-login flow first.
        if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            if (ShareActivity.isWifiAvailable(FlingVideoActivity.this)) {
                File f = new File(path);
                // Port 8888 is passed to the service together with the file, and the returned URL
                // is what the TV will load.
                String url = WSCastService.makeTheService(context, 8888, f, path);

                int lastIndex = url.lastIndexOf(".");
                String type = url.substring(lastIndex + 1);

                JSONObject data = new JSONObject();
                try {
                    data.put("url", url);
                    data.put("step", "video");
                    data.put("type", type);
                    data.put("title", videoFile);


                    // The static stop flag is set before the request is sent, and the paused flag
                    // is cleared after it.
                    WSCastService.SendStopCommandToTVStick = true;

                    mService.SendRequestToTV_skipWifiCheck(FlingVideoActivity.this, 102, data);
                    WSCastService.IS_MEDIA_PAUSED = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                 ShareActivity.doWifiDialog(FlingVideoActivity.this);
            }

        } else {

            // Kept so onLoginCompleted can call castToTV again with the same values; trackTask is
            // cleared so later login callbacks cast rather than notify the service listener.
            pendingVideoPath = path;
            pendingVideoName = videoFile;
            trackTask = "";

            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    castToTV(pendingVideoPath,pendingVideoName);
                }
            });

            // Writes the email back onto itself and copies the holder's access token into the
            // login data before the login attempt.
            Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());

            // Without camera permission only the request (code 200) is made and no scan starts
            // here; with it the scanner opens under request code 2009.
            if (ContextCompat.checkSelfPermission(FlingVideoActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FlingVideoActivity.this, new String[]{android.Manifest.permission.CAMERA}, 200);

            } else {
                Intent intn = new Intent(FlingVideoActivity.this, BarcodeScannerAltetia.class);
                startChildActivityForResult(intn, 2009);
            }
        }
    }


    /**
     * Same request as castToTV but without the login flag check; used by login callbacks once
     * login is done or not needed.
     */
    public void castToTVSkipLoginCheck(String path, String videoFile) {
        if (ShareActivity.isWifiAvailable(this)) {

            File f = new File(path);
            String url = WSCastService.makeTheService(context, 8888, f, path);

            int lastIndex = url.lastIndexOf(".");
            String type = url.substring(lastIndex + 1);

            JSONObject data = new JSONObject();
            try {
                data.put("url", url);
                data.put("step", "video");
                data.put("type", type);
                data.put("title", videoFile);


                WSCastService.SendStopCommandToTVStick = true;

                mService.SendRequestToTV_skipWifiCheck(FlingVideoActivity.this, 102, data);
                WSCastService.IS_MEDIA_PAUSED = false;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ShareActivity.doWifiDialog(FlingVideoActivity.this);
        }
    }

    /**
     * origIn and origOut are only forwarded to the login task; the result listener is attached
     * right after the task is started.
     */
    public void doLoginOption(String mediaPath, String mediaName, String track, int origIn, int origOut)
    {
        trackTask = track;
        pendingVideoPath = mediaPath;
        pendingVideoName = mediaName;


        Core.getInstance().getDataHolder().getLoginData().setEmail(Core.getInstance().getDataHolder().getLoginData().getEmail());
        Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());

        new ShareActivity.DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(),this,origIn,origOut,true,false,track,false,false,false).execute();

        setLoginResultListener(new ShareActivity.LoginResultListener() {
            @Override
            public void onLoginNotRequired(String tasknow) {

                // For the "WSCastService" task wsCastServiceListener must already be set, since it
                // is called without a null check; any other task casts the pending video.
                if(tasknow.equals("WSCastService")){
                    wsCastServiceListener.onWSCastService(false);
                }else
                    castToTVSkipLoginCheck(mediaPath, mediaName);


            }

            @Override
            public void onLoginSuccess(String tasknow) {

                if(tasknow.equals("WSCastService")) {
                    wsCastServiceListener.onWSCastService(true);
                }else
                    castToTVSkipLoginCheck(mediaPath, mediaName);


            }

            // Cancelling does nothing, so the pending path, name and task stay in place.
            @Override
            public void onLoginCancel() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            // Request 100 does nothing here but breaks, so it still reaches the result check
            // below.
            case 100: {

            }
            break;

            case 2009: {
                // Result code 1 marks a completed scan; the scanned text under "result" is passed
                // with 0 to the login task.
                if (resultCode == 1) {
                    Bundle b = intent.getExtras();
                    String scannedCode = b.getString("result");

                    new ShareActivity.LogIn(Core.getInstance().getDataHolder().getLoginData(), 0,scannedCode).execute();

                    setLoginListener(new ShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {
                            if(trackTask.equals("WSCastService")) {
                                wsCastServiceListener.onWSCastService(true);
                            }else
                                castToTVSkipLoginCheck(pendingVideoPath,pendingVideoName);
                        }
                    });
                }
            }
            break;

            // Any other request code returns early and skips the listener setup below.
            default:
                return;

        }


        // For requests 100 and 2009 with result 1, a login listener is set here; for 2009 it
        // replaces the identical one set above.
        if (resultCode == 1) {

            setLoginListener(new ShareActivity.LoginListener() {
                @Override
                public void onLoginCompleted() {
                    if(trackTask.equals("WSCastService")) {
                        wsCastServiceListener.onWSCastService(true);
                    }else
                        castToTVSkipLoginCheck(pendingVideoPath,pendingVideoName);
                }
            });

        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Once the back stack is empty the screen is back at the folder root, so its icon and
        // title are restored.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            setIcon(R.drawable.videocategory);
            setTitle(labels.getTitles().getVideos());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fling);

        context = FlingVideoActivity.this;
        frame = (FrameLayout) findViewById(R.id.container);


        // The folder fragment is the first content placed into the container.
        flingVideoFolderFragment = new FlingVideoFolderFragment();
        Core.getInstance().getNavigator().beginTransaction(flingVideoFolderFragment, getSupportFragmentManager(), R.id.container);

        // Labels are needed by onResume, onBackPressed and the receiver's Snackbar texts.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        chatLy.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(FlingVideoActivity.this).unregisterReceiver(mReceiver);

        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
    }

    @Override
    protected void onResume() {
        setIcon(R.drawable.videocategory);
        setTitle(labels.getTitles().getVideos());
        setupChatIndicator();
        registerBroadcastReceiver();

        // start fling service if not running
        if (!WSCastService.isServiceRunning) {
            startService(new Intent(getApplicationContext(), WSCastService.class));
        }
        // bind to the service
        Intent intent = new Intent(this, WSCastService.class);
        // Flags 0 do not create the service, which is why startService runs first; the returned
        // value decides whether onPause unbinds.
        isBound = bindService(intent, connection, 0);

        // super.onResume runs after title, receiver and binding are set up.
        super.onResume();
    }
}
