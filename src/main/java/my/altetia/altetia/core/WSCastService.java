/*
 * Bound Android service that links the phone to a TV and sends it media commands as JSON over
 * WebSockets. Outside movie-only mode it runs a local WebSocket server that the TV connects to,
 * plus a watchdog thread that drops a connection gone quiet. In movie-only mode it instead opens a
 * WebSocket client to the backend host and adds the TV's IP and MAC to every command. Requests
 * come in through SendRequestToTV or pairing; while not connected, they run a pin-status check, an
 * optional TV choice through the multiscreen SDK, a pairing-code prompt and a pairing call, and
 * the request is parked until a socket opens. Static flags hold the current media, its pause state
 * and the connection state, a one-second timer polls the TV for playback info, and status changes
 * go out as local broadcasts.
 */
package my.altetia.altetia.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.util.RunUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.adapter.ServiceListAdapter;
import my.altetia.altetia.model.MovieDetailApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.sdk.ChannelListener;
import my.altetia.altetia.sdk.SamsungApp;
import my.altetia.altetia.sdk.SamsungHelper;
import my.altetia.altetia.sdk.SearchListener;
import my.altetia.altetia.sdk.ServiceWrapper;
import my.altetia.altetia.servlet.FileServlet;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers bind through LocalBinder and hold this instance directly. Most state is static, so code
 * that reads WSCastService fields without a binding shares it, and onDestroy does not reset the
 * media fields.
 */
public class WSCastService extends Service {
    /**
     * Jetty server that serves local files to the TV. It is static so each makeTheService call can
     * stop the previous server before starting a new one.
     */
    public static Server webServer;
    public static final String DEVICE_NOT_FOUND = "device_not_found";
    final private IBinder mBinder = new LocalBinder();
    /**
     * Action of every local broadcast from broadcastProgress. Receivers tell events apart by which
     * extra key is set, for example STATUS_CONNECTION, MESSAGE_FROM_TV or SOCKET_ERROR.
     */
    public static final String BROADCAST_MEDIA_CAST = "broadcast_media_cast";
    public static final String MESSAGE_FROM_TV = "message_from_client";
    /**
     * Request codes taken by SendRequestToTV, pairing and handleRequest. handleRequest acts only
     * on the playback, seek, volume, info, mute, close-image and cast codes. PairWithTV turns
     * ACTION_PAIRING into a parked stop request, and the remaining codes reach no case.
     */
    public static final int ACTION_PAIRING = 100;
    public static final int ACTION_OPEN_WEBSOCKET = 101;
    public static final int ACTION_CAST_MEDIA = 102;
    public static final int ACTION_PLAY_PAUSE = 103;
    public static final int ACTION_FF = 104;
    public static final int ACTION_REWIND = 105;
    public static final int ACTION_SEEK = 106;
    public static final int ACTION_STOP = 107;
    public static final int ACTION_MUTE = 108;
    public static final int ACTION_INFO = 109;
    public static final int ACTION_SET_VOLUME = 110;
    public static final int ACTION_CLOSE_IMG = 111;
    public static final int ACTION_DEVICE_SELECTION = 112;

    /**
     * Values of the step field in the JSON exchanged with the TV. video, music and show are also
     * stored as MEDIA_TYPE. That value later decides whether ACTION_CLOSE_IMG is sent and whether
     * onWebSocketClosed reads lastMediaInfo.
     */
    static final public String VAL_STEP_VIDEO = "video";
    public static final String VAL_STEP_MUSIC = "music";
    public static final String VAL_STEP_SHOW = "show";
    public static final String VAL_STEP_PING = "ping";
    public static final String VAL_STEP_PP = "playPause";
    public static final String VAL_STEP_FF = "fastfwd";
    public static final String VAL_STEP_REW = "rewind";
    public static final String VAL_STEP_SEEK = "seekTo";
    public static final String VAL_STEP_STOP = "stop";
    public static final String VAL_STEP_MUTE = "mute";
    public static final String VAL_STEP_VOLUME = "setVolume";
    public static final String VAL_STEP_INFO = "info";
    public static final String VAL_STEP_CLOSE = "close";
    public static final String VAL_STEP_OPEN = "open";
//    ERROR INDICATORS
    public static final String SOCKET_ERROR = "socket_error";
    public static final String WS_LOG = "service_log";
    public static final String VAR_ERROR = "error";
//    CONNECTION INDICATORS
    public static final String CONNECTION_REQUEST = "Request Connection to TV";
    public static final String CONNECTION_CONNECTED = "Connected with TV";
    public static final String CONNECTION_DISCONNECTED = "Disconnected with TV";
    public static final String CONNECTION_NOT_CONNECTED = "Not connected with TV";
    public static final String REQUEST_SENT = "Request sent";
    public static final String REQUEST_NOT_SENT = "Request not sent";
    public static final String STATUS_CONNECTION = "status_connection";
    public static final String STATUS_REQUEST = "status_request";
    public static final String STATUS_TIMER = "status_timer";
    public static final String TIMER_STARTED = "timer_started";
    public static final String TIMER_CANCELED = "timer_canceled";
    /**
     * Action and step values of pairing messages that arrive on the client socket. paired carries
     * the TV details, and disconnected makes the client close itself.
     */
    public static final String VAR_ACTION_PAIRING = "pairing";
    public static final String VAR_STEP_PAIRED = "paired";
    public static final String VAR_STEP_DISCONNECTED = "disconnected";
    public static final String TOAST_MESSAGE = "toast_message";
//    IMPORTANT VARIABLES

    static final public String VAR_TITLE = "title";
    /**
     * VAR_MIME_TYPE and VAR_TYPE share the key "type". addExtraDataToRcrMovie sets a top-level
     * "type" of "mobile", while sendPlayRequestToTV keeps the MIME type inside the data object, so
     * the two do not collide.
     */
    static final public String VAR_MIME_TYPE = "type";
    static final public String VAR_TYPE = "type";
    static final public String VAR_URL = "url";

    static final public String VAR_DATA = "data";
    static final public String VAR_IP_ADDRESS = "ip_address";
    static final public String VAR_MAC_ADDRESS = "mac_address";
    static final public String VAR_TV_DETAILS = "tvDetails";
    static final public String VAR_QR_CODE = "qrCode";
    static final public String VAR_LOGIN_ROOM = "login_room";
    static final public String VAR_UUID = "uuid";
    static final public String VAR_STEP = "step";
    static final public String VAR_ACTION = "action";
    static final public String VAR_ADS_LOG_ID = "ads_log_id";
    static final public String VAR_POSITION = "position";
    static final public String VAR_VOLUME = "volume";
    public static final String VAR_STATE = "state";
    public static final String VAR_ARTWORK_URL = "artworkUrl";
    public static final String VAR_ARTIST = "artist";
    public static final String VAR_MOVIE_ID = "movieID";
    public static final String VAR_DURATION = "duration";
    /**
     * State of the item now on the TV. sendPlayRequestToTV writes it, and it is cleared to empty
     * strings when playback finishes, an image closes or the connection drops. MEDIA_DURATION uses
     * -1 for unknown.
     */
    public static String MEDIA_URL = "", MEDIA_TITLE = "", MEDIA_TYPE = "";
    public static double MEDIA_DURATION = -1;
    /**
     * Together with NEED_POSITION_UPDATE, these two flags decide in enablePositionUpdate whether
     * the info poll runs.
     */
    public static boolean IS_MEDIA_PAUSED = false, IS_MEDIA_ON_GOING = false;
    /**
     * Volatile because the socket callback threads write it, while SendRequestToTV, pairing and
     * PairWithTV read it.
     */
    public static volatile boolean isConnectedToTV = false;
    /**
     * True from scheduling the info poll until its task is cancelled. onMessageReceived stops
     * handling an info message before reading positions when it is false.
     */
    public boolean isPosTimerRunning = false;
    /**
     * NEED_POSITION_UPDATE is set by enablePositionUpdate and gates the info, stop and ping
     * branches of onMessageReceived.
     */
    public static boolean NEED_POSITION_UPDATE = false, SendStopCommandToTVStick = false;
    /**
     * Raw JSON of the last info message, read back by onWebSocketClosed. It stays empty until the
     * first info arrives.
     */
    public static String lastMediaInfo = "";
    public static boolean isServiceRunning = false;
    public static final int VAL_VOLUME_NOT_AVAILABLE = -1;
    public static final String VAL_STATE_PLAY = "play", VAL_STATE_PAUSE = "pause", VAL_STATE_MUTE = "mute",
            VAL_STATE_UNMUTE = "unmute";
    private Timer posTimer;
    private TimerTask posTimerTask;
    /**
     * Loading dialog shared by SendRequestToTV, the device choice and CheckPinStatus.
     * closeSamsungProgress dismisses it whenever a step fails or hands over to another dialog.
     */
    public static ProgressDialog progressDialogSingleSamsung;
    public static final String VAL_ACTION_MP = "mediaPlayer";
    public static final String VAL_ACTION_IMG = "image";
    public static final String VAL_ACTION_CONNECTIVITY = "connectivity";
    public static final String VAL_ACTION_CONNECTION = "connection";
    /**
     * One-slot queue for a request that must wait for a socket. setPendingTask fills these three
     * fields, and the server onOpen or the client's paired message replays them through
     * handleRequest. The flag is volatile because socket callback threads check it.
     */
    volatile boolean hasTaskPendingConnection = false;
    int pendingRequestCode = -1;
    JSONObject pendingObj = null;
    boolean needHost = false;
    public static final String VAL_ACTION_NEXT = "whatsNext";
    static final public String VAL_STEP_FINISHED = "finished", VAR_PMS_FIRSTNAME = "pms_firstname",
            VAR_PMS_INTEGRATION = "pms_integration", VAR_PMS_ROOM = "pms_room";
    /**
     * Outgoing server-side messages go through webConn, which callbacks repoint at whatever
     * connection they are handed. openConn keeps the connection opened last, so onClose can tell a
     * stale connection from the live one.
     */
    public static WebSocket webConn;
    private WebSocket openConn;

    public static final String VAL_MOBILE = "mobile";

    /**
     * Number of CheckPinStatus and PairWithTV tasks in flight. They change only in onPreExecute
     * and onPostExecute, which run on the main thread.
     */
    private int queueCountPin = 0;
    private int queueCount = 0;
    public static WebSocketClient webSocketClient;
    public static WebSocketServer webSocketServer;
    /**
     * SERVERPORT is where the local WebSocket server listens. WEBSOCKET_SERVER is the port added
     * to the backend host for the client socket in startWebScoketClient.
     */
    private int SERVERPORT = 9293;
    private int WEBSOCKET_SERVER = 9000;
    private boolean isRcrMovie;
    private CountDownTimer rcrMovietimer;
    /**
     * Elapsed-realtime stamp of the last text message on the server socket, read by the watchdog
     * in onCreate. 0 disarms the check, and almost every other socket event sets it back to 0.
     */
    private volatile long onMessageToNextResponseTimeout = 0;
    /**
     * Handler on a background thread that runs the watchdog. It is created and started only
     * outside movie-only mode.
     */
    Handler h_nonUI_onMsg;
    HandlerThread ht_nonUI_onMsg = new HandlerThread("ht_nonUI_onMsg");

    /*--------------Samsung TV code starts here---------------*/
    private SamsungHelper msHelloWorld;
    /**
     * Discovery callbacks for the multiscreen SDK. Only onError acts: it closes the loading dialog
     * and shows the not-found message.
     */
    private SearchListener searchListener = new SearchListener() {

        public void onStart() {

        }

        public void onFound(com.samsung.multiscreen.Service service) {
        }

        public void onLost(com.samsung.multiscreen.Service service) {

        }

        public void onError() {
            shareSamsungErr(0);
        }

        public void onStop() {


        }


    };

    /**
     * Passed to connectAndLaunch. If the launch fails, it clears the helper's selected service on
     * the UI thread, so a later attempt starts with nothing selected.
     */
    private com.samsung.multiscreen.Result<Client> launchCallback = new com.samsung.multiscreen.Result<Client>() {

        public void onSuccess(final Client client) {
            RunUtil.runOnUI(new Runnable() {

                public void run() {
                }
            });
        }


        public void onError(com.samsung.multiscreen.Error error) {
            RunUtil.runOnUI(new Runnable() {

                public void run() {
                    msHelloWorld.setService(null);
                }
            });
        }

    };

    /**
     * Keeps the movie-only client socket alive by sending a pong through addExtraDataToRcrMovie
     * every mobile_interval minutes. A stored interval of 0 is replaced by 1 and written back, so
     * 0 gives a 60000 ms period and 2 gives 120000 ms. The timer is created on the main looper
     * because CountDownTimer needs a Looper thread, and this is called from the client socket's
     * message thread.
     */
    private void startCountDownRcrMovie() {
        int timeInterval = Core.getInstance().getDataHolder().getIsHotelApiModel().getMobile_interval();
        if (timeInterval == 0) {
            Core.getInstance().getDataHolder().getIsHotelApiModel().setMobile_interval(1);
            timeInterval = 1;
        }
        timeInterval *= 60000;
        final int finalTimeInterval = timeInterval;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rcrMovietimer = new CountDownTimer(finalTimeInterval, 1000) {
                    @Override
                    public void onTick(long l) {

                    }
                    @Override
                    public void onFinish() {
                        JSONObject pong = new JSONObject();
                        pong = pongData(pong);
                        addExtraDataToRcrMovie(pong);
                        // Calling start() from onFinish restarts the countdown, so the one-shot
                        // timer repeats until closeRcrMovieTimer cancels it.
                        start();
                    }
                }.start();
            }
        });
    }

    /**
     * Adds to obj, in place, the TV IP and MAC stored when the paired message arrived, plus type
     * "mobile". It then sends obj over the client socket, which opens a new client first if none
     * is open.
     */
    private void addExtraDataToRcrMovie(JSONObject obj) {
        try {
            JSONObject tvDetails = new JSONObject();
            tvDetails.put(VAR_IP_ADDRESS, Core.getInstance().getDataHolder().getIsHotelApiModel().getIp_address());
            tvDetails.put(VAR_MAC_ADDRESS, Core.getInstance().getDataHolder().getIsHotelApiModel().getMac_address());
            obj.put(VAR_TV_DETAILS, tvDetails);
            obj.put(VAR_MIME_TYPE, VAL_MOBILE);
            sendClientWebSocketData(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling also stops the self-restart that onFinish performs.
     */
    private void closeRcrMovieTimer() {
        if (rcrMovietimer != null) {
            rcrMovietimer.cancel();

        }
    }

    /**
     * Counts answers from the per-service lookups in validateServices. hasAllReturned turns true
     * once the answers reach the adapter count taken at the start.
     */
    private class ValidateHelper {
        final int numServices;
        private int numReturned = 0;

        ValidateHelper(int numServices) {
            this.numServices = numServices;
        }

        boolean hasAllReturned() {
            return numReturned >= numServices;
        }

        void hasReturned() {
            numReturned++;
        }
    }

    /**
     * Looks up each listed TV again by its URI with a 2000 ms timeout and removes the ones that
     * fail, so the list drops TVs that are gone. The callback fires at once for an empty list or a
     * null first item. Otherwise it fires from the lookup answer that brings the count up to the
     * starting item count.
     */
    private void validateServices(final com.samsung.multiscreen.Result<Boolean> callback) {
        final ServiceListAdapter adapter = msHelloWorld.getServiceListAdapter();
        final int count = adapter.getCount();
        if (count <= 0 || adapter.getItem(0) == null) {
            callback.onSuccess(true);
            return;
        }

        final ValidateHelper helper = new ValidateHelper(count);
        for (int i = 0; i < count; i++) {
            final ServiceWrapper wrapper = adapter.getItem(i);
            if (wrapper == null) {
                continue;
            }

            // The lookups run in parallel, and each answer, success or failure, counts toward the
            // total.
            com.samsung.multiscreen.Service.getByURI(wrapper.getService().getUri(), 2000,
                    new com.samsung.multiscreen.Result<com.samsung.multiscreen.Service>() {

                @Override
                public void onSuccess(com.samsung.multiscreen.Service service) {
                    helper.hasReturned();
                    if (helper.hasAllReturned()) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {
                    helper.hasReturned();
                    // Removing an entry changes the same adapter that the device picker list
                    // displays.
                    adapter.remove(wrapper);
                    if (helper.hasAllReturned()) {
                        callback.onSuccess(true);
                    }
                }
            });
        }
    }


    /**
     * Entry point for a media command. When already connected, it dismisses the caller's dialog
     * and sends at once. With Wi-Fi but no connection, it keeps the dialog as the shared loading
     * dialog and starts the pin check with skipDialog true, so no yes/no sheet appears when no pin
     * is needed. Without Wi-Fi it shows the Wi-Fi prompt and drops the request.
     */
    public void SendRequestToTV(Context context, int requestCode, JSONObject obj, final ProgressDialog progressDialog) {

        if (!isConnectedToTV) {
            if (ShareActivity.isWifiAvailable(context)) {
                if (progressDialog != null) {
                    progressDialogSingleSamsung = progressDialog;
                }
                CheckPinStatus checkPinStatus = new CheckPinStatus(context, requestCode, obj, true);
                checkPinStatus.execute();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ShareActivity.doWifiDialog(context);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            handleRequest(requestCode, obj);
        }
    }
    /**
     * Same routing as SendRequestToTV, but with no Wi-Fi test and no dialog to manage.
     */
    public void SendRequestToTV_skipWifiCheck(Context context, int requestCode, JSONObject obj) {

        if (!isConnectedToTV) {
            CheckPinStatus checkPinStatus = new CheckPinStatus(context, requestCode, obj, true);
            checkPinStatus.execute();
        } else {
            handleRequest(requestCode, obj);
        }
    }

    /**
     * Binder for callers in the same process. getService returns this very instance, so bound
     * clients call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public WSCastService getService() {
            return WSCastService.this;
        }
    }

    /**
     * Does nothing if no loading dialog was ever stored.
     */
    public void closeSamsungProgress() {
        if (progressDialogSingleSamsung != null) {
            progressDialogSingleSamsung.dismiss();
        }
    }


    /**
     * Callback for the device choice. onItemClicked continues the connection. The cont flag is set
     * once a device is chosen in afterSamsungSelected, which lets the picker's dismiss listener
     * tell a real choice from a plain dismissal.
     */
    public interface SamsungClickListener {
        void onItemClicked();

        void setCont(boolean mCont);

        boolean getCont();

    }

    /**
     * Offers the TV choice for a connection and returns the picker dialog, or null. It first
     * checks known TVs again, then starts discovery; the listener registered here selects item 0
     * when the helper reports the scan finished. The number of entries in the stored smartTvList
     * picks the UI: 0 shows the not-found message, 1 shows the loading dialog, and more than 1
     * builds a bottom-anchored picker bound to the service adapter.
     */
    public Dialog getSamsungDialog(final SamsungClickListener listener) {
        final Activity act = Core.getInstance().getDataHolder().getCurrentActivity();
        // Loaded here because shareSamsungErr and the picker title read labels.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        final LayoutInflater layoutInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            msHelloWorld = SamsungApp.getInstance().getHelloWorldWebApplication();
            final ServiceListAdapter serviceListAdapter = msHelloWorld.getServiceListAdapter();

            // This runs asynchronously: discovery starts only inside the callback, while the
            // device-count code below runs right away.
            validateServices(new com.samsung.multiscreen.Result<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    msHelloWorld.setSamsungListener(new SamsungHelper.SamsungListener() {
                        boolean mSuccess;
                        @Override
                        public void setSuccess(boolean success) {
                            mSuccess = success;
                        }

                        @Override
                        public boolean getSuccess() {
                            return mSuccess;
                        }

                        @Override
                        public void onScanFinished() {
                            // Marks the scan as successful for the helper, then connects to item 0
                            // and continues the pairing flow without waiting for a choice.
                            setSuccess(true);
                            afterSamsungSelected(0, listener, null);
                            listener.onItemClicked();

                        }


                    });
                    msHelloWorld.startDiscovery(searchListener);
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {

                }
            });
                JSONArray smartTvList = Core.getInstance().getDataHolder().getSmartTvList();
                int numOfdevices = 0;
            if (smartTvList != null ) {
                numOfdevices = smartTvList.length();
            }

            if (numOfdevices == 0) {
                shareSamsungErr(2);
                return null;
            } else if (numOfdevices == 1) {
                Activity tempAct;
                // The stored dialog is reused only when it is not bound to a different activity.
                // If there is none, or it was created on another activity, a new one is built on
                // the current activity.
                if (progressDialogSingleSamsung != null) {
                    tempAct = scanForActivity(progressDialogSingleSamsung.getContext());
                } else {
                    tempAct = null;
                }
                if (progressDialogSingleSamsung == null || (tempAct != null && tempAct != Core.getInstance().getDataHolder().getCurrentActivity())) {
                    progressDialogSingleSamsung = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), labels.getMessages().getLoading(), true);
                }
                progressDialogSingleSamsung.show();

            } else {
                // With several TVs the loading dialog is closed and the picker takes its place.
                closeSamsungProgress();
                final View dialogView = layoutInflater.inflate(
                        R.layout.device_picker_dialog, null);
                final Dialog newDialog = new Dialog(act);
                newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                newDialog.setContentView(dialogView);
                ListView listView = (ListView) newDialog
                        .findViewById(R.id.device_picker_dialog_listView);
                TextView title = (TextView) newDialog.findViewById(R.id.device_picker_dialog_title);
                title.setText(labels.getMessages().getPick_a_device());
                // Dismissal always sets the data holder's flag. The flow continues only if cont is
                // true, which afterSamsungSelected sets before dismissing, so closing the picker
                // without a choice does not connect.
                newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Core.getInstance().getDataHolder().setDimissJuzNow(true);
                        if (listener.getCont()) {
                            listener.onItemClicked();

                        }
                    }
                });
                newDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Core.getInstance().getDataHolder().setDimissJuzNow(true);
                    }
                });
                listView.setAdapter(serviceListAdapter);
                newDialog.setTitle(null);
                newDialog.show();
                newDialog.getWindow().setBackgroundDrawableResource(R.drawable.trans);
                WindowManager.LayoutParams lp = newDialog.getWindow().getAttributes();
                lp.windowAnimations = R.style.deviceDialogAnimation;
                lp.setTitle(null);
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.BOTTOM;
                newDialog.getWindow().setAttributes(lp);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        afterSamsungSelected(position, listener, newDialog);

                    }
                });
                return newDialog;

            }

        }
        return null;
    }

    /**
     * Connects to the TV at a list position; a position with no entry does nothing. appLauncher
     * connects and launches the TV app in the background, resets the selection when the channel or
     * the host client disconnects, sets cont and closes both dialogs. If the application is
     * already connected, the channel is reset first and appLauncher runs only after that succeeds.
     * Otherwise it runs at once.
     */
    public void afterSamsungSelected(final int position, final SamsungClickListener listener, final Dialog newDialog) {
        final ServiceWrapper wrapper = msHelloWorld.getServiceListAdapter().getItem(
                position);
        if (wrapper == null) {
            return;
        }
        final Application application = msHelloWorld.getApplication();
        com.samsung.multiscreen.Result<Client> connectResult = null;
        Runnable appLauncher = new Runnable() {
            public void run() {
                msHelloWorld.connectAndLaunch(wrapper, launchCallback, new ChannelListener() {
                    private void resetService() {
                        msHelloWorld.setService(null);
                    }

                    @Override
                    public void onConnect(Client client) {
                    }

                    @Override
                    public void onReady() {
                    }

                    @Override
                    public void onDisconnect(Client client) {
                        resetService();
                    }

                    @Override
                    public void onClientConnect(Client client) {
                    }

                    @Override
                    public void onClientDisconnect(Client client) {
                        if (client.isHost()) {
                            resetService();
                        }
                    }
                });
                // Set before the picker is dismissed, so its dismiss listener sees a chosen device
                // and calls onItemClicked.
                listener.setCont(true);
                if (newDialog != null) {
                    newDialog.dismiss();
                }
                if (progressDialogSingleSamsung != null) {
                    progressDialogSingleSamsung.dismiss();
                }
            }
        };

        if (application != null && application.isConnected()) {
            connectResult = new com.samsung.multiscreen.Result<Client>() {
                private void launch() {
                    RunUtil.runInBackground(appLauncher);
                }

                @Override
                public void onSuccess(Client client) {
                    launch();
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {
                    // A failed channel reset ends the attempt with the not-found message and
                    // closes the loading dialog.
                    shareSamsungErr(1);

                }
            };
        } else {
            RunUtil.runInBackground(appLauncher);
        }
        if (connectResult != null) {
            msHelloWorld.resetChannel(connectResult);
        }
    }

    /**
     * Closes the loading dialog and shows the not-found label. labels must already be loaded,
     * which getSamsungDialog, connectNow and requestPairingCode each do.
     */
    public void shareSamsungErr(int errNum) {
        closeSamsungProgress();
        showSnackBar(labels.getMessages().getTv_not_found());
    }
    /**
     * Needs a current activity, because the snackbar attaches to its content view.
     */
    public void showSnackBar(String msg) {
        Snackbar.make(Core.getInstance().getDataHolder().getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. It returns null for a null context
     * or for a chain that ends in a context that is not an activity. Used to find which activity
     * owns the shared loading dialog.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /*--------------Samsung TV code ends here---------------*/


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart this service after killing it. All work starts in onCreate
        // and through the binder.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Label texts from the timeline model, reloaded before each dialog that uses them.
     */
    TimeLineApiModel.LangModel labels;
    @Override
    public void onCreate() {
        super.onCreate();

        // Movie-only mode starts neither the server nor the watchdog. All TV traffic then goes
        // over the client socket, which is opened on demand.
        if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
            isServiceRunning = true;
            isRcrMovie = true;
        } else {
            isServiceRunning = true;
            isRcrMovie = false;
            ht_nonUI_onMsg.start();
            h_nonUI_onMsg = new Handler(ht_nonUI_onMsg.getLooper());
            // Watchdog that repeats every 10000 ms. If a text message arrived and more than 20000
            // ms passed with no other socket event resetting the stamp, it closes the TV
            // connection. Example: a message at 100000 and a check at 125000 give 25000, which
            // closes it. A ping in between sets the stamp to 0 and skips the check.
            h_nonUI_onMsg.post(new Runnable() {
                @Override
                public void run() {
                    // Read once into a local because the socket thread may change the volatile
                    // field during the check.
                    long mOnMessageToNextResponseTimeout = onMessageToNextResponseTimeout;
                    if (mOnMessageToNextResponseTimeout > 0) {
                        long elapsedTime = SystemClock.elapsedRealtime() - mOnMessageToNextResponseTimeout;

                        if (elapsedTime > 10000 *2) {
                            if (webConn != null) {
                                if (webConn.isOpen()) {
                                    webConn.close();
                                }
                            }
                        }
                    }
                    h_nonUI_onMsg.postDelayed(this, 10000);
                }
            });
            startWebSocketServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the server connection and stops the server inside a try, so a failure there does
        // not skip the helper cleanup, client close and keep-alive cancel that follow.
        try {
            isServiceRunning = false;
            if (webConn != null) {
                webConn.close();
            }
            webSocketServer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msHelloWorld != null) {
            msHelloWorld.cleanup();
        }
        closeClientWebSocketConnection();
        closeRcrMovieTimer();
        // The watchdog handler thread only runs outside RCR movie mode
        if (!isRcrMovie) {
            if(h_nonUI_onMsg!=null){
                h_nonUI_onMsg.removeCallbacksAndMessages(null);
            }
            if(ht_nonUI_onMsg!=null){
                ht_nonUI_onMsg.quit();
            }
        }
    }

    /**
     * Formats a time in milliseconds. Example: 3725000 gives 3725 s, hours 1, minutes 125/60 = 2
     * and seconds 5, so "01:02:05", or "02:05" with max2Unit, which drops the hours. Negative
     * input, such as the -1 unknown duration, gives zeros.
     */
    public static String MillisecondsToHour(double mills, boolean max2Unit) {
        if (mills < 0) {
            return max2Unit ? "00:00" : "00:00:00";
        }
        double seconds = mills / 1000;

        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        double secs = (int) (seconds % 60);
        if (max2Unit) {

            return String.format("%02d:%02d", minutes, (int) secs);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, (int) secs);

        }
    }

    /**
     * Returns the Wi-Fi IPv4 address as dotted text via Formatter, or a plain message when Wi-Fi
     * is not connected. makeTheService builds its file URLs from the result.
     */
    public static String getIPAddress(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            final int ipAddress = wifiInfo.getIpAddress();
            return Formatter.formatIpAddress(ipAddress);
        } else {
            return "You are not connected to WIFI";
        }
    }

    /**
     * Starts the server that the TV connects to on SERVERPORT. Most overrides only reset the
     * watchdog stamp around the library's own behavior. The text onMessage arms the stamp, and
     * onOpen, onClose and onMessage carry the connection logic. A start-up error is broadcast as
     * SOCKET_ERROR.
     */
    private void startWebSocketServer() {
        try {
            webSocketServer = new WebSocketServer(new InetSocketAddress(SERVERPORT)) {
                @Override
                protected boolean addConnection(WebSocket conn) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    return super.addConnection(conn);
                }
                @Override
                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                    // When an older connection closes while a newer one is open, webConn is simply
                    // pointed back at the open one. Only the close of the current connection
                    // counts as a disconnect.
                    if (openConn != null && conn != openConn) {
                        webConn = openConn;
                    } else {
                        webConn = conn;
                        onWebSocketClosed();
                    }
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onCloseInitiated(WebSocket conn, int code, String reason) {
                    super.onCloseInitiated(conn, code, reason);
                    webConn = conn;
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onClosing(WebSocket conn, int code, String reason, boolean remote) {
                    super.onClosing(conn, code, reason, remote);
                    webConn = conn;
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                protected boolean onConnect(SelectionKey key) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    return super.onConnect(key);
                }
                @Override
                public void onError(WebSocket conn, Exception ex) {
                    webConn = conn;
                    ex.printStackTrace();
                    broadcastProgress(SOCKET_ERROR, ex.toString());
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }

                @Override
                public void onMessage(WebSocket conn, String message) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout= SystemClock.elapsedRealtime();
                    }
                    // Shared state is updated first, then the raw text is broadcast for listeners.
                    onMessageReceived(message);
                    broadcastProgress(MESSAGE_FROM_TV, message);
                }

                @Override
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                    // Only one transport is kept: opening this connection closes the client
                    // socket, just as the client's onOpen closes this one.
                    closeClientWebSocketConnection();
                    webConn = conn;
                    openConn = conn;
                    broadcastProgress(STATUS_CONNECTION, "WEBSOCKET SERVER OPENED");
                    isConnectedToTV = true;

                    // if there is task pending
                    if (hasTaskPendingConnection) {
                        // Sleeps 2000 ms on the socket callback thread before replaying the parked
                        // request through handleRequest.
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handleRequest(pendingRequestCode, pendingObj);
                        hasTaskPendingConnection = false;
                    }
                    broadcastProgress(CONNECTION_CONNECTED, "connected");
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onMessage(WebSocket conn, ByteBuffer message) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    super.onMessage(conn, message);
                }
                @Override
                public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
                }

                @Override
                public void onWebsocketMessageFragment(WebSocket conn, Framedata frame) {
                    super.onWebsocketMessageFragment(conn, frame);
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    super.onWebsocketPong(conn, f);
                }
                @Override
                public void onWebsocketPing(WebSocket conn, Framedata f) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    super.onWebsocketPing(conn, f);
                }
                @Override
                public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
                    super.onWebsocketCloseInitiated(conn, code, reason);
                    webConn = conn;
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
                    super.onWebsocketClosing(conn, code, reason, remote);
                    webConn = conn;
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                protected boolean removeConnection(WebSocket ws) {
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                    return super.removeConnection(ws);
                }
                @Override
                public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request) throws InvalidDataException {
                    super.onWebsocketHandshakeSentAsClient(conn, request);
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
                @Override
                public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidDataException {
                    super.onWebsocketHandshakeReceivedAsClient(conn, request, response);
                    if(!isRcrMovie){
                        onMessageToNextResponseTimeout=0;
                    }
                }
            };
            webSocketServer.start();
        } catch (Exception e) {
            e.printStackTrace();
            broadcastProgress(SOCKET_ERROR, e.toString());
        }
    }

    /**
     * Runs when the live connection closes: it clears connection and media state, stops the info
     * poll and broadcasts the disconnect. When the last cast was a video it parses lastMediaInfo;
     * if that is empty, parsing throws and the catch skips to the reset, which runs either way.
     * lastMediaInfo is cleared only when the stored movie details hold a movie.
     */
    private void onWebSocketClosed() {
        try {
            if (MEDIA_TYPE.equals(VAL_STEP_VIDEO)) {
                JSONObject jsonObject = new JSONObject(lastMediaInfo);
                if (jsonObject.has(VAR_ACTION)) {
                    String action = jsonObject.getString(VAR_ACTION);

                    if (jsonObject.has(VAR_STEP)) {
                        if (action.equals(VAL_ACTION_MP)) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            final double mPosition = dataObject.getDouble(VAR_POSITION);
                        }
                    }
                }

                MovieDetailApiModel.ItemDetails mCurrentMediatoSave = Core.getInstance().getDataHolder().getMovieDetails();

                if (mCurrentMediatoSave != null && mCurrentMediatoSave.getMovie() != null && !mCurrentMediatoSave.getMovie().isEmpty()) {
                    final String mediaId = String.valueOf(mCurrentMediatoSave.getId());
                    lastMediaInfo = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isConnectedToTV = false;
        IS_MEDIA_ON_GOING = false;
        startPositionRequest(false);
        MEDIA_DURATION = -1;
        MEDIA_URL = "";
        MEDIA_TYPE = "";

        broadcastProgress(CONNECTION_DISCONNECTED, "WEBSOCKET SERVER CLOSED");
    }

    /**
     * Applies a TV message to the shared state. action and step are required; a message missing
     * either, or not JSON at all, ends in the catch. Video or music start playback state, finished
     * and image clear it, and playPause sets the pause flag. Info, stop and media ping count only
     * while NEED_POSITION_UPDATE is on, and a connectivity ping is always answered.
     */
    private void onMessageReceived(String message) {
        try {
            // Parsing received message
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.getString(VAR_ACTION);
            String step = jsonObject.getString(VAR_STEP);

            if (action.equals(VAL_ACTION_MP)) {

                if ((step.equals(VAL_STEP_VIDEO)) || step.equals(VAL_STEP_MUSIC)) {
                    if (jsonObject.has(VAR_DATA)) {
                        JSONObject dataObject = jsonObject.getJSONObject(VAR_DATA);
                        try {
                            // A missing or non-numeric duration leaves -1, the unknown marker.
                            MEDIA_DURATION = dataObject.getDouble(VAR_DURATION);
                        } catch (JSONException | NullPointerException ex) {
                            MEDIA_DURATION = -1;
                        }
                        // The state field is required here. Without it the JSONException skips the
                        // rest of the method, including the poll start.
                        IS_MEDIA_PAUSED = dataObject.getString(VAR_STATE).equals(VAL_STATE_PAUSE);
                        IS_MEDIA_ON_GOING = true;
                        // Polling starts only if the UI asked for position updates.
                        startPositionRequest(NEED_POSITION_UPDATE);
                    } else {
                        MEDIA_DURATION = -1;
                        IS_MEDIA_PAUSED = false;
                        IS_MEDIA_ON_GOING = true;
                        startPositionRequest(NEED_POSITION_UPDATE);
                    }

                    // Starting playback also shows the rate-me prompt while the data holder says
                    // it has not been shown, cancelling any pending rate-me timer first.
                    if (!Core.getInstance().getDataHolder().isRateMeShowed()) {
                        if (AltetiaApplication.getInstance().getRateMeTimer() != null) {
                            AltetiaApplication.getInstance().getRateMeTimer().cancel();
                        }
                        new Utils().rateMyApps(Core.getInstance().getDataHolder().getCurrentActivity());
                    }
                } else if (step.equals(VAL_STEP_FINISHED)) {
                    // finished resets what sendPlayRequestToTV set, except MEDIA_TITLE.
                    IS_MEDIA_ON_GOING = false;
                    startPositionRequest(false);
                    MEDIA_URL = "";
                    MEDIA_TYPE = "";
                    MEDIA_DURATION = -1;
                } else if (step.equals(VAL_STEP_PP)) {
                    JSONObject dataObject = jsonObject.getJSONObject(VAR_DATA);
                    String state = dataObject.getString(VAR_STATE);
                    IS_MEDIA_PAUSED = state.equals(VAL_STATE_PAUSE);
                } else if (NEED_POSITION_UPDATE) {
                    if (step.equals(VAL_STEP_INFO)) {
                        // Stored before the timer check, so onWebSocketClosed sees the latest info
                        // even when polling is off.
                        lastMediaInfo = message;
                        // Return if local position request is not needed
                        if (!isPosTimerRunning) {
                            return;
                        }
                        JSONObject dataObject = jsonObject.getJSONObject(VAR_DATA);

                        double mPosition = dataObject.getDouble(VAR_POSITION);
                        double mDuration = dataObject.getDouble(VAR_DURATION);

                        // The TV's duration replaces the stored one whenever it is unknown or
                        // different.
                        if (MEDIA_DURATION == -1 || mDuration != MEDIA_DURATION) {
                            MEDIA_DURATION = mDuration;
                        }

                        // Playback reached the end: stop polling unless ads are still playing
                        if (mDuration != 0 && mPosition == mDuration) {

                            // isplayingAds is compared as the string "false": any other value
                            // keeps polling, and an absent field ends it. Example: duration 5400
                            // and position 5400 with isplayingAds "true" keep the poll running.
                            if (dataObject.has("isplayingAds")) {
                                if (dataObject.getString("isplayingAds").equals("false")) {
                                    IS_MEDIA_ON_GOING = false;
                                    startPositionRequest(false);
                                }
                            } else {
                                IS_MEDIA_ON_GOING = false;
                                startPositionRequest(false);
                            }
                        }

                    } else if (step.equals(VAL_STEP_STOP)) {
                        // A stop from the TV ends the poll but leaves MEDIA_URL and MEDIA_TYPE in
                        // place.
                        IS_MEDIA_ON_GOING = false;
                        startPositionRequest(false);
                    } else if (step.equals(VAL_STEP_PP)) {
                        JSONObject dataObject = jsonObject.getJSONObject(VAR_DATA);
                        String state = dataObject.getString(VAR_STATE);
                        startPositionRequest(state.equals(VAL_STATE_PLAY));
                        IS_MEDIA_PAUSED = state.equals(VAL_STATE_PAUSE);
                    } else if (step.equals(VAL_STEP_PING)) {
                        // A ping is answered with a pong carrying the guest identity. Movie-only
                        // mode sends it through the client socket with TV details; otherwise it
                        // goes back over the server connection if that is open.
                        JSONObject obj = new JSONObject();
                        obj = pongData(obj);
                        if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
                            addExtraDataToRcrMovie(obj);
                        } else {
                            if (webConn != null)
                                if (webConn.isOpen())
                                    webConn.send(String.valueOf(obj));
                        }
                    }
                }
            } else if (action.equals(VAL_ACTION_IMG)) {
                // An image on screen ends any media poll. The media URL and type are cleared only
                // when the image closes.
                IS_MEDIA_ON_GOING = false;
                startPositionRequest(false);
                MEDIA_DURATION = -1;

                if (step.equals(VAL_STEP_CLOSE)) {
                    MEDIA_URL = "";
                    MEDIA_TYPE = "";
                }
            } else if (action.equals(VAL_ACTION_NEXT)) {

            } else if (action.equals(VAL_ACTION_CONNECTIVITY)) {
                // Answered like the media ping, but without the NEED_POSITION_UPDATE condition.
                if (step.equals(VAL_STEP_PING)) {
                    JSONObject obj = new JSONObject();
                    obj = pongData(obj);
                    if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
                        addExtraDataToRcrMovie(obj);
                    } else {
                        if (webConn != null)
                            if (webConn.isOpen())
                                webConn.send(String.valueOf(obj));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fills obj in place with a connectivity pong and the guest identity, turning null strings
     * into empty ones, and returns the same object. A JSONException leaves obj partly filled but
     * it is still returned.
     */
    public JSONObject pongData(JSONObject obj) {
        String QRCode = Core.getInstance().getDataHolder().getLoginData().getQrCode();
        String loginRoom = Core.getInstance().getDataHolder().getLoginData().getRoomNo();
        String UUID = Core.getInstance().getDataHolder().getLoginData().getUuid();
        int pmsIntegration = Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
        String pmsRoom = Core.getInstance().getDataHolder().getLoginData().getPms_room();
        String pmsFirstname = Core.getInstance().getDataHolder().getLoginData().getPms_firstname();
        if (QRCode == null)
            QRCode = "";
        if (loginRoom == null)
            loginRoom = "";
        if (UUID == null)
            UUID = "";
        if (pmsRoom == null)
            pmsRoom = "";
        if (pmsFirstname == null)
            pmsFirstname = "";
        try {
            obj.put(VAR_ACTION, VAL_ACTION_CONNECTIVITY);
            obj.put(VAR_STEP, "pong");
            obj.put(VAR_QR_CODE, QRCode);
            obj.put(VAR_LOGIN_ROOM, loginRoom);
            obj.put(VAR_UUID, UUID);
            obj.put(VAR_PMS_INTEGRATION, pmsIntegration);
            obj.put(VAR_PMS_ROOM, pmsRoom);
            obj.put(VAR_PMS_FIRSTNAME, pmsFirstname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Turns a request code into a message; codes with no case do nothing. Seek and volume need an
     * int position or volume in obj, and if it is missing the request is dropped after the stack
     * trace. The simple control codes never read obj, so null is fine for them.
     */
    private void handleRequest(int method, JSONObject obj) {
        switch (method) {
            case ACTION_STOP:
            case ACTION_PLAY_PAUSE:
            case ACTION_FF:
            case ACTION_MUTE:
            case ACTION_INFO:
            case ACTION_REWIND:
                sendControlRequestToTV(method, true, -1);
                break;
            case ACTION_CLOSE_IMG:
                // Close-image is sent only while the current media type is show, so it is skipped
                // during video or music.
                if (MEDIA_TYPE.equals(VAL_STEP_SHOW)) {
                    sendControlRequestToTV(method, true, -1);
                }
                break;
            case ACTION_CAST_MEDIA:
                sendPlayRequestToTV(obj, true);
                break;
            case ACTION_SEEK:
                try {
                    int position = obj.getInt(VAR_POSITION);
                    sendControlRequestToTV(method, true, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ACTION_SET_VOLUME:
                try {
                    int volume = obj.getInt(VAR_VOLUME);
                    sendControlRequestToTV(method, true, volume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the start-playback message from the caller's JSON. url, step and type are required;
     * if any is missing nothing is sent, and MEDIA_URL and MEDIA_TYPE keep their old values
     * because they are written only after those reads. Video and music go out as mediaPlayer, show
     * goes out as image, and the guest identity fields travel inside data.
     */
    private void sendPlayRequestToTV(JSONObject message, boolean broadcastResult) {
        JSONObject receivedMessage = new JSONObject();

        String QRCode = Core.getInstance().getDataHolder().getLoginData().getQrCode();
        String loginRoom = Core.getInstance().getDataHolder().getLoginData().getRoomNo();
        String UUID = Core.getInstance().getDataHolder().getLoginData().getUuid();
        int pmsIntegration = Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
        String pmsRoom = Core.getInstance().getDataHolder().getLoginData().getPms_room();
        String pmsFirstname = Core.getInstance().getDataHolder().getLoginData().getPms_firstname();

        try {
            if (QRCode == null)
                QRCode = "";
            if (loginRoom == null)
                loginRoom = "";
            if (UUID == null)
                UUID = "";
            if (pmsRoom == null)
                pmsRoom = "";
            if (pmsFirstname == null)
                pmsFirstname = "";

            String url = message.getString(VAR_URL);
            String step = message.getString(VAR_STEP);
            String mime_type = message.getString(VAR_MIME_TYPE);
            String movieID = "";
            if (message.has(VAR_MOVIE_ID)) {
                movieID = message.getString(VAR_MOVIE_ID);
            }
            MEDIA_URL = url;
            MEDIA_TYPE = step;
            if (step.equals(VAL_STEP_VIDEO)) {
                String title = "";
                if (message.has(VAR_TITLE)) {
                    title = message.getString(VAR_TITLE);
                }
                MEDIA_TITLE = title;
                receivedMessage.put(VAR_ACTION, VAL_ACTION_MP);
                receivedMessage.put(VAR_STEP, VAL_STEP_VIDEO);
                JSONObject data = new JSONObject();
                data.put(VAR_URL, url);
                data.put(VAR_TITLE, title);
                data.put(VAR_MOVIE_ID, movieID);
                data.put(VAR_ADS_LOG_ID, Core.getInstance().getDataHolder().getAdsLogId());
                data.put(VAR_QR_CODE, QRCode);
                data.put(VAR_LOGIN_ROOM, loginRoom);
                data.put(VAR_UUID, UUID);
                data.put(VAR_PMS_INTEGRATION, pmsIntegration);
                data.put(VAR_PMS_ROOM, pmsRoom);
                data.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                // Movie-only mode resumes from the stored position, which the client socket keeps
                // updating from TV messages.
                if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
                    data.put(VAR_POSITION, Core.getInstance().getDataHolder().getIsHotelApiModel().getRcrMovie_position());

                }
                receivedMessage.put(VAR_DATA, data);
            } else if (step.equals(VAL_STEP_MUSIC)) {
                String title = "";
                if (message.has(VAR_TITLE)) {
                    title = message.getString(VAR_TITLE);
                }
                MEDIA_TITLE = title;
                receivedMessage.put(VAR_ACTION, VAL_ACTION_MP);
                receivedMessage.put(VAR_STEP, VAL_STEP_MUSIC);
                JSONObject data = new JSONObject();
                data.put(VAR_URL, url);
                String artworkUrl = "";
                if (message.has(VAR_ARTWORK_URL)) {
                    artworkUrl = message.getString(VAR_ARTWORK_URL);
                }
                data.put(VAR_ARTWORK_URL, artworkUrl);
                data.put(VAR_TITLE, title);
                data.put(VAR_MIME_TYPE, mime_type);
                String artist = "";
                if (message.has(VAR_ARTIST)) {
                    artist = message.getString(VAR_ARTIST);
                }
                data.put(VAR_ARTIST, artist);
                data.put(VAR_QR_CODE, QRCode);
                data.put(VAR_LOGIN_ROOM, loginRoom);
                data.put(VAR_UUID, UUID);
                data.put(VAR_PMS_INTEGRATION, pmsIntegration);
                data.put(VAR_PMS_ROOM, pmsRoom);
                data.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                receivedMessage.put(VAR_DATA, data);
            } else if (step.equals(VAL_STEP_SHOW)) {
                receivedMessage.put(VAR_ACTION, VAL_ACTION_IMG);
                receivedMessage.put(VAR_STEP, VAL_STEP_SHOW);
                JSONObject data = new JSONObject();
                data.put(VAR_URL, url);
                data.put(VAR_MIME_TYPE, mime_type);
                data.put(VAR_QR_CODE, QRCode);
                data.put(VAR_LOGIN_ROOM, loginRoom);
                data.put(VAR_UUID, UUID);
                data.put(VAR_PMS_INTEGRATION, pmsIntegration);
                data.put(VAR_PMS_ROOM, pmsRoom);
                data.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                receivedMessage.put(VAR_DATA, data);
            }

            String prettyJsonStr = String.valueOf(receivedMessage);
            // Movie-only mode sends through the client socket with TV details. Otherwise the
            // server connection must be open; if it is not, a snackbar shows the socket and the
            // payload.
            if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
                addExtraDataToRcrMovie(receivedMessage);
            } else {
                if (webConn == null || !webConn.isOpen() || prettyJsonStr == null) {
                    showSnackBar("websocket status " + webConn + " jsonString " + prettyJsonStr);
                } else {
                    webConn.send(prettyJsonStr);
                    if (broadcastResult) {

                        broadcastProgress(STATUS_REQUEST, "ACTION_PLAY: " + REQUEST_SENT + ", " + prettyJsonStr);
                    }
                }
            }
            // The parked request is cleared once a play request has been handled here, even when
            // the socket was closed.
            if (hasTaskPendingConnection) {
                hasTaskPendingConnection = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a control message for one request code. Identity fields go at the top level for stop
     * and info, inside data for play/pause, seek and volume, and nowhere for fast-forward, rewind,
     * mute and close-image. additional holds the seek position or the volume and is ignored for
     * other codes.
     */
    private void sendControlRequestToTV(int method, boolean dispatchResponse, int additional) {
        String apiName = "";
        try {
            String QRCode = Core.getInstance().getDataHolder().getLoginData().getQrCode();
            String loginRoom = Core.getInstance().getDataHolder().getLoginData().getRoomNo();
            String UUID = Core.getInstance().getDataHolder().getLoginData().getUuid();
            int pmsIntegration = Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration();
            String pmsRoom = Core.getInstance().getDataHolder().getLoginData().getPms_room();
            String pmsFirstname = Core.getInstance().getDataHolder().getLoginData().getPms_firstname();
            if (QRCode == null)
                QRCode = "";
            if (loginRoom == null)
                loginRoom = "";
            if (UUID == null)
                UUID = "";
            if (pmsRoom == null)
                pmsRoom = "";
            if (pmsFirstname == null)
                pmsFirstname = "";

            JSONObject temp = new JSONObject();
            switch (method) {
                case ACTION_FF:
                    apiName = "FF";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_FF);
                    break;

                case ACTION_REWIND:
                    apiName = "REWIND";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_REW);
                    break;

                case ACTION_STOP:
                    apiName = "STOP";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_STOP);
                    temp.put(VAR_QR_CODE, QRCode);
                    temp.put(VAR_LOGIN_ROOM, loginRoom);
                    temp.put(VAR_UUID, UUID);
                    temp.put(VAR_PMS_INTEGRATION, pmsIntegration);
                    temp.put(VAR_PMS_ROOM, pmsRoom);
                    temp.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                    break;

                case ACTION_PLAY_PAUSE:
                    apiName = "PLAY/PAUSE";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_PP);
                    JSONObject tempData = new JSONObject();
                    tempData.put(VAR_QR_CODE, QRCode);
                    tempData.put(VAR_LOGIN_ROOM, loginRoom);
                    tempData.put(VAR_UUID, UUID);
                    tempData.put(VAR_PMS_INTEGRATION, pmsIntegration);
                    tempData.put(VAR_PMS_ROOM, pmsRoom);
                    tempData.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                    temp.put(VAR_DATA, tempData);


                    break;

                case ACTION_SEEK:
                    apiName = "SEEK";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_SEEK);
                    JSONObject data1 = new JSONObject();
                    // Seek names the current MEDIA_URL together with the target position.
                    data1.put(VAR_URL, MEDIA_URL);
                    data1.put(VAR_POSITION, additional);
                    data1.put(VAR_QR_CODE, QRCode);
                    data1.put(VAR_LOGIN_ROOM, loginRoom);
                    data1.put(VAR_UUID, UUID);
                    data1.put(VAR_PMS_INTEGRATION, pmsIntegration);
                    data1.put(VAR_PMS_ROOM, pmsRoom);
                    data1.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                    temp.put(VAR_DATA, data1);


                    break;

                case ACTION_SET_VOLUME:
                    apiName = "VOLUME";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_VOLUME);
                    JSONObject data2 = new JSONObject();
                    data2.put(VAR_VOLUME, additional);
                    data2.put(VAR_QR_CODE, QRCode);
                    data2.put(VAR_LOGIN_ROOM, loginRoom);
                    data2.put(VAR_UUID, UUID);
                    data2.put(VAR_PMS_INTEGRATION, pmsIntegration);
                    data2.put(VAR_PMS_ROOM, pmsRoom);
                    data2.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                    temp.put(VAR_DATA, data2);


                    break;

                case ACTION_MUTE:
                    apiName = "MUTE";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_MUTE);
                    break;

                case ACTION_INFO:
                    apiName = "INFO";
                    temp.put(VAR_ACTION, VAL_ACTION_MP);
                    temp.put(VAR_STEP, VAL_STEP_INFO);
                    temp.put(VAR_QR_CODE, QRCode);
                    temp.put(VAR_LOGIN_ROOM, loginRoom);
                    temp.put(VAR_UUID, UUID);
                    temp.put(VAR_PMS_INTEGRATION, pmsIntegration);
                    temp.put(VAR_PMS_ROOM, pmsRoom);
                    temp.put(VAR_PMS_FIRSTNAME, pmsFirstname);
                    break;

                case ACTION_CLOSE_IMG:
                    apiName = "CLOSE IMG";
                    temp.put(VAR_ACTION, VAL_ACTION_IMG);
                    temp.put(VAR_STEP, VAL_STEP_CLOSE);
                    break;
            }


            String prettyJsonStr = temp.toString();
            // In movie-only mode, info requests are not sent on; other codes go through the client
            // with TV details. Outside that mode, a missing or closed connection drops the message
            // without notice.
            if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {
                if(method!=ACTION_INFO)
                    addExtraDataToRcrMovie(temp);
            } else {
                if (webConn == null || !webConn.isOpen() || prettyJsonStr == null) {
                } else {
                    webConn.send(prettyJsonStr);
                    if (dispatchResponse) {
                        broadcastProgress(STATUS_REQUEST, apiName + ": " + REQUEST_SENT + ", " + prettyJsonStr);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a local broadcast with one extra, whose key is the event kind and whose value is the
     * text.
     */
    private void broadcastProgress(String action, String progressStr) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_MEDIA_CAST);
        intent.putExtra(action, progressStr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Turning updates on starts the info poll only when media is playing and not paused. Turning
     * them off stops the poll.
     */
    public void enablePositionUpdate(boolean update) {
        NEED_POSITION_UPDATE = update;
        startPositionRequest(IS_MEDIA_ON_GOING && update && !IS_MEDIA_PAUSED);
    }

    /**
     * Stops any running poll. If start is true, it then schedules
     * sendControlRequestToTV(ACTION_INFO) on a new Timer thread, at once and every 1000 ms. The
     * task's cancel override clears isPosTimerRunning and broadcasts TIMER_CANCELED, so the flag
     * drops whenever the task is cancelled.
     */
    private void startPositionRequest(boolean start) {
        if (posTimer != null) {
            if (isPosTimerRunning) {
                posTimerTask.cancel();
                posTimer.cancel();
                broadcastProgress(STATUS_TIMER, "Cancelling timer");
            }
        }
        if (start) {
            // A cancelled Timer cannot take new tasks, so each start creates a fresh Timer.
            posTimer = new Timer();
            posTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendControlRequestToTV(ACTION_INFO, true, -1);
                }

                @Override
                public boolean cancel() {

                    isPosTimerRunning = false;
                    broadcastProgress(STATUS_TIMER, TIMER_CANCELED);
                    return super.cancel();
                }
            };
            posTimer.schedule(posTimerTask, 0, 1000);
            isPosTimerRunning = true;
            broadcastProgress(STATUS_TIMER, TIMER_STARTED);
        }
    }
    /**
     * Pairs without a media request. skipDialog is false, so when no pin is required the user
     * confirms in a yes/no sheet. Does nothing when already connected.
     */
    public void pairing(Context context, int requestCode, JSONObject obj) {
        if (!isConnectedToTV) {
            CheckPinStatus checkPinStatus = new CheckPinStatus(context, requestCode, obj, false);
            checkPinStatus.execute();
        }
    }
    /**
     * Asks the app service whether this device may pair and picks the next step. When checks
     * overlap, only the last to finish acts: each finished task decrements queueCountPin, and any
     * task that still sees another in flight just closes the loading dialog. Example: with two
     * checks running, the first to finish sees 1 and quits, and the second sees 0 and goes on.
     */
    private class CheckPinStatus extends AsyncTask<Void, Void, Pair<String, Integer>> {
        Context context;
        int requestCode;
        JSONObject obj;
        private String response;
        boolean skipDialog, pairingOnly;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            queueCountPin++;
        }

        private CheckPinStatus(Context context, int requestCode, JSONObject obj, boolean skipDialog) {
            this.context = context;
            this.requestCode = requestCode;
            this.obj = obj;
            this.skipDialog = skipDialog;
        }

        @Override
        protected Pair<String, Integer> doInBackground(Void... params) {
            Pair<String, Integer> pair = new Pair<>(null, 0);

            // Blocking call run off the main thread. The pair holds the response text and a status
            // code.
            pair = Core.getInstance().getAppService().checkPinStatus();
            return pair;
        }

        @Override
        protected void onPostExecute(Pair<String, Integer> pair) {
            queueCountPin--;
            if (queueCountPin > 0) {
                closeSamsungProgress();
                return;
            }
            try {
                if (pair != null) {
                    response = pair.first;
                    if (response != null && response.length() > 0) {
                        final JSONObject responseObj = new JSONObject(response);
                        // Status 200 with flag true moves on to connecting; when the hotel device
                        // type is 1, a TV choice comes first, and the smartTvList from the
                        // response decides how it is shown. flag false shows the server's message,
                        // but only for device type 1.
                        if (pair.second == 200) {
                            boolean connected = responseObj.has("flag") && responseObj.getBoolean("flag");
                            if (connected) {
                                if (Core.getInstance().getDataHolder().getIsHotelApiModel().getHotel_device() == 1) {
                                    JSONArray smartTvList = null;
                                    if (responseObj.has("smartTvList")) {
                                        smartTvList = responseObj.getJSONArray("smartTvList");
                                    }
                                    Core.getInstance().getDataHolder().setSmartTvList(smartTvList);
                                    getSamsungDialog(new SamsungClickListener() {
                                        boolean cont = false;
                                        @Override
                                        public void onItemClicked() {
                                            // Reached when discovery finishes or when a device is
                                            // picked in the picker.
                                            connectNow(responseObj,  context,  requestCode,  obj,  skipDialog);
                                        }

                                        @Override
                                        public void setCont(boolean mCont) {
                                            cont = mCont;
                                        }

                                        @Override
                                        public boolean getCont() {
                                            return cont;
                                        }


                                    });

                                } else {
                                    closeSamsungProgress();
                                    connectNow(responseObj,  context,  requestCode,  obj,  skipDialog);
                                }

                            } else {
                                closeSamsungProgress();
                                if (Core.getInstance().getDataHolder().getIsHotelApiModel().getHotel_device() == 1) {
                                    String message = "";
                                    if (responseObj.has("message")) {
                                        message = responseObj.getString("message");
                                    }
                                    showSnackBar(message);
                                }
                            }
                        } else {
                            closeSamsungProgress();
                            showSnackBar("Check pin status: error " + pair.second);
                        }
                    } else {
                        // An empty body only closes the loading dialog and queries the Wi-Fi
                        // address.
                        closeSamsungProgress();
                        getIPAddress(context);
                    }
                } else {
                    closeSamsungProgress();
                    showSnackBar("Check pin status: empty result");
                }

            } catch (JSONException e) {
                closeSamsungProgress();
            }
            super.onPostExecute(pair);
        }

        public CheckPinStatus(Context context) {

            this.context = context;
            pairingOnly = true;
        }
    }


    /**
     * Chooses how to pair. pairingPin defaults to true when it is absent or unreadable, which asks
     * for a code. When it is false, the device pairs at once if skipDialog is set and otherwise
     * after a yes/no confirmation; both of these paths send an empty code.
     */
    void connectNow(JSONObject responseObj, Context context, int requestCode, JSONObject obj, boolean skipDialog) {
        boolean askForPin = true;
        try {
            if (responseObj.has("pairingPin")) {
                askForPin = responseObj.getBoolean("pairingPin");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (askForPin) {
            requestPairingCode(context, requestCode, obj);
        } else if (skipDialog) {
            PairWithTV pairWithTV = new PairWithTV(context, "", requestCode, obj, false);
            pairWithTV.execute();
        } else {
            try {
                labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
                final BottomSheetDialog bottomSheetDialog = Core.getInstance().getAltetiaDialogs().bottomDialog(Core.getInstance().getDataHolder().getCurrentActivity(), context,
                        labels.getButtons().getYes(), labels.getButtons().getNo(), null,
                        labels.getMessages().getPair_with_tv_now(), getDrawable(R.drawable.tv_connected), 3, new AltetiaDialogs.BottomSheetListener() {
                            @Override
                            public void onButton1Clicked(BottomSheetDialog dialog) {
                                // Yes pairs with an empty code. No and the third button only close
                                // the sheet.
                                dialog.dismiss();
                                PairWithTV pairWithTV = new PairWithTV(context, "", requestCode, obj, false);
                                pairWithTV.execute();
                            }

                            @Override
                            public void onButton2Clicked(BottomSheetDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onButton3Clicked(BottomSheetDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onDismiss(BottomSheetDialog dialog) {

                            }
                        });
                if (bottomSheetDialog != null) {
                    // Outside taps do not close the sheet, so the user has to answer.
                    bottomSheetDialog.setCanceledOnTouchOutside(false);
                    bottomSheetDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a code entry sheet. An empty entry keeps it open with an error under the field, and a
     * non-empty trimmed code closes it and starts PairWithTV. An exception while building the
     * sheet is swallowed, so then no sheet and no pairing happen.
     */
    private void requestPairingCode(final Context context, final int requestCode, final JSONObject obj) {
        try {
            labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
            BottomSheetDialog Edittemp = Core.getInstance().getAltetiaDialogs().bottomDialogEdit(Core.getInstance().getDataHolder().getCurrentActivity(), context, labels.getTitles().getHotel_label_1(),
                    labels.getButtons().getOk(), labels.getButtons().getCancel(),
                    labels.getMessages().getInput_code_number(), true, new AltetiaDialogs.BottomSheetListenerEdit() {
                @Override
                public void onButton1Clicked(BottomSheetDialog dialog, AppCompatEditText et, TextInputLayout til) {
                    String pairingPin = et.getText().toString().trim();
                    if (TextUtils.isEmpty(pairingPin)) {
                        // The flagged fromHtml overload exists only from API 24, so older systems
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            til.setError(Html.fromHtml("<font color='white'>The pairing code field cannot be empty</font>", Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
                        } else {
                            til.setError(Html.fromHtml("<font color='white'>The pairing code field cannot be empty</font>"));

                        }
                        til.requestFocus();
                    } else {
                        dialog.dismiss();
                        PairWithTV pairWithTV = new PairWithTV(context, pairingPin, requestCode, obj, false);
                        pairWithTV.execute();
                    }

                }

                @Override
                public void onButton2Clicked(BottomSheetDialog dialog) {
                    dialog.dismiss();
                }
            });

            if (Edittemp != null) {
                Edittemp.setCanceledOnTouchOutside(false);
                final Window window = Edittemp.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                Edittemp.show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sends the pairing code and applies the result. Unlike CheckPinStatus, the first task wins: a
     * task that starts while another is queued is marked skipped, makes no call and ignores its
     * result. Example: a double tap starts two tasks, and the second sees queueCount 1 and is
     * skipped.
     */
    private class PairWithTV extends AsyncTask<Void, Void, Pair<String, Integer>> {
        private String response;
        private Context context;
        private int requestCode;
        private JSONObject obj;
        private String pairingCode;
        private boolean skipped;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            skipped = queueCount > 0;
            queueCount++;
        }

        private boolean overwriteContent;

        private PairWithTV(Context context, String pairingCode, int requestCode, JSONObject obj, boolean overwriteContent) {
            this.context = context;
            this.requestCode = requestCode;
            this.pairingCode = pairingCode;
            this.obj = obj;
            this.overwriteContent = overwriteContent;
        }

        @Override
        protected Pair<String, Integer> doInBackground(Void... params) {
            Pair<String, Integer> pair = new Pair<>(null, 0);
            if (skipped) return pair;
            pair = Core.getInstance().getAppService().connectMobile(context, pairingCode, overwriteContent);
            return pair;
        }

        @Override
        protected void onPostExecute(Pair<String, Integer> pair) {
            queueCount--;
            if (skipped) return;

            JSONObject jsonObject;
            try {
                if (pair != null) {
                    response = pair.first;
                    if (response != null && response.length() > 0) {
                        jsonObject = new JSONObject(response);
                        if (pair.second == 200) {
                            boolean matched = jsonObject.has("isMatch") && jsonObject.getBoolean("isMatch");
                            String message = "";
                            if (jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }

                            // The hotel_device value returned by pairing updates the model that
                            // later decides whether a TV choice is needed.
                            if (jsonObject.has("hotel_device")) {
                                int hotel_device = jsonObject.getInt("hotel_device");
                                Core.getInstance().getDataHolder().getIsHotelApiModel().setHotel_device(hotel_device);
                            }
                            boolean webSocketData = jsonObject.has("webSocketData") && !jsonObject.isNull("webSocketData");
                            if (matched) {
                                // Movie-only mode: the server's webSocketData becomes the first
                                // message on the client socket, and mobile_interval (default 1
                                // minute) sets the keep-alive period. The request then waits until
                                // the paired reply arrives. Without webSocketData nothing more
                                // happens.
                                if (Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()) {

                                    if (webSocketData) {
                                        JSONObject webSocketObj = jsonObject.getJSONObject("webSocketData");
                                        if (webSocketObj.has("mobile_interval")) {
                                            int timeInterval = webSocketObj.getInt("mobile_interval");
                                            Core.getInstance().getDataHolder().getIsHotelApiModel().setMobile_interval(timeInterval);
                                        } else {
                                            Core.getInstance().getDataHolder().getIsHotelApiModel().setMobile_interval(1);
                                        }
                                        sendClientWebSocketData(webSocketObj.toString());
                                        setPendingTask(requestCode, obj);
                                    }

                                } else {
                                    // Server mode: a plain pairing parks a stop command for when
                                    // the TV connects. Other requests are sent now if connected,
                                    // or parked otherwise.
                                    switch (requestCode) {
                                        case ACTION_PAIRING:
                                            setPendingTask(ACTION_STOP, null);
                                            break;
                                        default:
                                            if (isConnectedToTV) {
                                                handleRequest(requestCode, obj);
                                            } else {
                                                setPendingTask(requestCode, obj);
                                            }
                                            break;
                                    }
                                }
                            } else {
                                // A code that does not match is reported under DEVICE_NOT_FOUND
                                // with the server's message.
                                broadcastProgress(DEVICE_NOT_FOUND, message);
                            }

                        } else {
                            showSnackBar("Unable to pair with TV: empty response");
                        }
                    } else {
                        showSnackBar("Unable to pair with TV: empty response");
                    }
                } else {
                    showSnackBar("Unable to pair with TV: empty result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(pair);
        }
    }

    /**
     * Serves files from pathToServe through a fresh Jetty server on port, stopping any earlier
     * server first. It returns a URL made from the Wi-Fi address, the port and the file name with
     * spaces turned into underscores; for port 8080 and "My Song.mp3" it ends in
     * ":8080/My_Song.mp3". Returns empty text if the server cannot start.
     */
    public static String makeTheService(Context context, int port, File file, String pathToServe) {
        String toReturn;

        try {
            if (webServer != null) {
                webServer.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            webServer = new Server(port);
            HandlerCollection handlerCollection = new HandlerCollection();
            webServer.setHandler(handlerCollection);

            ServletHandler handler = new ServletHandler();
            ServletHolder holder = new ServletHolder(new FileServlet(pathToServe));
            handler.addServletWithMapping(holder, "/*");
            handlerCollection.addHandler(handler);

            webServer.start();
            toReturn = "http://" + getIPAddress(context) + ":" + port + "/" + file.getName().replace(" ", "_");
        } catch (Exception ex) {
            ex.printStackTrace();
            toReturn = "";
        }
        return toReturn;
    }

    /**
     * Two-file variant: index 0 is served under /media/ and index 1 under /thumbnail/, each from
     * its own directory. The list holds the two URLs in that order, and both arrays need at least
     * two entries.
     */
    public static ArrayList<String> makeTheService(Context context, int port, File[] file, String[] pathToServe) {
        ArrayList<String> tempArr = new ArrayList<>();
        try {
            if (webServer != null) {
                webServer.stop();
            }
            webServer = new Server(port);


            String localIp = "http://" + getIPAddress(context) + ":" + port + "/";
            HandlerCollection handlerCollection = new HandlerCollection();

            ServletHandler handler = new ServletHandler();
            ServletHolder holder = new ServletHolder(new FileServlet(pathToServe[0]));
            handler.addServletWithMapping(holder, "/media/*");
            handlerCollection.addHandler(handler);

            handler = new ServletHandler();
            holder = new ServletHolder(new FileServlet(pathToServe[1]));
            handler.addServletWithMapping(holder, "/thumbnail/*");
            handlerCollection.addHandler(handler);
            webServer.setHandler(handlerCollection);
            tempArr.add(localIp + "media/" + file[0].getName().replace(" ", "_"));
            tempArr.add(localIp + "thumbnail/" + file[1].getName().replace(" ", "_"));
            webServer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tempArr;
    }



    /////////websocket client/////////
    private boolean isClientWebSocketOpen() {
        // True only after startWebScoketClient has created a client and its connection is open.
        return webSocketClient != null && webSocketClient.getConnection().isOpen();

    }

    /**
     * Sends on the open client, or builds a new client that sends data once its handshake
     * completes.
     */
    private void sendClientWebSocketData(String data) {
        if (isClientWebSocketOpen()) {//check whether connection opened or not
            webSocketClient.send(data);//send data
        } else {
            startWebScoketClient(data);
        }
    }

    private void startWebScoketClient(final String sendData) {
        String javabase = Config.getServerUrl() ;
        int apiIndex = javabase.indexOf("/api");
        javabase = javabase.substring(0, apiIndex);
        javabase = "ws://"+javabase+":"+WEBSOCKET_SERVER;
        URI uri = null;
        try {
            uri = new URI(javabase);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        closeClientWebSocketConnection();
        webSocketClient = new WebSocketClient(uri, new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                // Closes the server-side connection so the TV is reached only through this client.
                if (webConn != null) {
                    if (webConn.isOpen()) {
                        webConn.close();
                    }
                }
                broadcastProgress(STATUS_CONNECTION, "WEBSOCKET SERVER OPENED");
                // An empty string means there is nothing to send on open.
                if (!"".equals(sendData)) {
                    webSocketClient.send(sendData);
                }
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Fetch all the essential values received in JSON object
                    String action = jsonObject.getString(VAR_ACTION);
                    String step = jsonObject.getString(VAR_STEP);

                    // paired stores the TV address, marks the connection, sends a stop command,
                    // replays any parked request after 2000 ms and starts the keep-alive.
                    // disconnected closes this client.
                    if (VAR_ACTION_PAIRING.equals(action)) {
                        // If the TV is already paired
                        if (step.equals(VAR_STEP_PAIRED)) {
                            isConnectedToTV = true;
                            broadcastProgress(CONNECTION_CONNECTED, "connected");
                            JSONObject tvDetails = jsonObject.getJSONObject(VAR_TV_DETAILS);
                            String ipAddress = tvDetails.getString(VAR_IP_ADDRESS);
                            String macAddress = tvDetails.getString(VAR_MAC_ADDRESS);
                            Core.getInstance().getDataHolder().getIsHotelApiModel().setIp_address(ipAddress);
                            Core.getInstance().getDataHolder().getIsHotelApiModel().setMac_address(macAddress);
                            // isConnectedToTV is already true, so this goes straight to
                            // handleRequest; in movie-only mode it comes back through this client
                            // with the TV details.
                            SendRequestToTV(Core.getInstance().getDataHolder().getCurrentActivity(), ACTION_STOP, null, null);
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (hasTaskPendingConnection) {
                                handleRequest(pendingRequestCode, pendingObj);
                                hasTaskPendingConnection = false;
                            }
                            startCountDownRcrMovie();

                        } else if (step.equals(VAR_STEP_DISCONNECTED)) {

                            closeClientWebSocketConnection();
                        }

                    } else {
                        // Other messages update the stored volume, position and duration, then go
                        // through the shared handler.
                        if (jsonObject.has(VAR_DATA)) {
                            JSONObject dataObj = jsonObject.getJSONObject(VAR_DATA);
                                if (dataObj.has("volume")) {
                                    int volume = dataObj.getInt("volume");
                                    Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrVolume(volume);
                                }
                                if (dataObj.has("position")) {
                                    double position = dataObj.getDouble("position");
                                    Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrMovie_position(position);
                                }
                                if (dataObj.has("duration")) {
                                    double duration = dataObj.getDouble("duration");
                                    Core.getInstance().getDataHolder().getIsHotelApiModel().setRcrMovie_duration(duration);
                                }
                        }
                            onMessageReceived(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The raw text is broadcast even when it failed to parse.
                broadcastProgress(MESSAGE_FROM_TV, message);


            }

            @Override
            public void onClose(int code, String reason, boolean remote) {

                // A client close counts as a TV disconnect and also stops the keep-alive.
                onWebSocketClosed();
                closeRcrMovieTimer();
            }

            @Override
            public void onError(Exception ex) {
                broadcastProgress(SOCKET_ERROR, ex.toString());

            }
        };
        webSocketClient.connect();
    }

    /**
     * Starts the close handshake; the client's onClose then resets the connection state. Any error
     * shows a generic snackbar.
     */
    public void closeClientWebSocketConnection() {
        try {
            if (webSocketClient != null) {
                webSocketClient.close();
            }
        } catch (Exception ex) {
            showSnackBar("Error");
            ex.printStackTrace();
        }

    }
    /**
     * Only one request can wait, so a second call replaces the first.
     */
    public void setPendingTask(int requestCode, JSONObject obj) {
        hasTaskPendingConnection = true;
        pendingRequestCode = requestCode;
        pendingObj = obj;
    }
}
