/*
 * Runs the full-screen voice call screen for both incoming and outgoing calls. onCreate reads
 * whether the call is incoming, sets up audio routing, the microphone permission, the ringtone and
 * the caller name, then registers the activity for RTC session events. Button taps and session
 * callbacks (accept, reject, no answer, hang-up, session closed) update the UI, trigger
 * CallSetting actions and send call reports through callSendReportAPI. When an outgoing call is
 * rejected or not answered, delayedFinishAct drops that opponent and calls the next one in the
 * contacted list. Otherwise the call ends in shareFinish, which stops the ringtone and timer, sets
 * the finishing flag, and closes the screen either at once or after two seconds.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.lorvevio.videochat.AppRTCAudioManager;
import com.lorvevio.videochat.BaseSession;
import com.lorvevio.videochat.RTCClient;
import com.lorvevio.videochat.RTCSession;
import com.lorvevio.videochat.callbacks.RTCSessionEventsCallback;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.Map;
import java.util.Set;

import my.altetia.altetia.R;
import my.altetia.altetia.core.CallSetting;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.FakeAsyncTask;
import my.altetia.altetia.core.RTCSessionManager;
import my.altetia.altetia.model.ContactedInfo;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.PermissionManager;
import my.altetia.altetia.utils.TextViewPlus;

import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends CoreActivity implements View.OnClickListener, RTCSessionEventsCallback {

    /**
     * Status codes sent as call_status in reports. CALL_STATUS_ENDED is also the close code on
     * hang-up, and CALL_STATUS_REJECTED is the close code when an incoming call is declined; both
     * lead to the delayed finish in shareFinish.
     */
    private static final int CALL_STATUS_ENDED = 2;
    private static final int CALL_STATUS_NOT_ANSWERED = 3;
    private static final int CALL_STATUS_REJECTED = 4;
    /**
     * Intent extra key read in onCreate; if it is absent, the call is treated as outgoing.
     */
    public static final String IS_INCOMING_CALL = "isIncomingCall";
    /**
     * Request code for the RECORD_AUDIO request, matched again in onRequestPermissionsResult.
     */
    public static final int MICROPHONE_PERMISSION = 200;


    /**
     * Selects the incoming or outgoing branch in setupUI, stopCall and the hang-up handler; it is
     * set once from the intent extra.
     */
    private volatile boolean isIncomingCall = false;
    /**
     * Set when the guest taps accept on an incoming call, so that stopCall sends END_CALL instead
     * of REJECT_CALL.
     */
    private volatile boolean callHasAcceptedByGuest = false;
    /**
     * Set when the remote side accepts an outgoing call, so that a local end is reported as ended
     * rather than not answered.
     */
    private volatile boolean callHasAcceptedByStaff = false;
    /**
     * True only while the chronometer runs, so shareFinish stops it at most once.
     */
    private boolean timerStart = false;
    private boolean isMicOn = true;
    private boolean isSpeakerOn = false;
    /**
     * Records whether the audio manager is running, so onResume restarts it after onPause has
     * stopped it.
     */
    private boolean audioStarted = false;
    /**
     * Set by shareFinish; onDestroy and the session-closed path of delayedFinishAct check it so
     * that a screen already closing is not closed again.
     */
    private volatile boolean finishing = false;
    private long mLastOnUserNotAnswerTime = 0;
    private long mLastOnCallRejectByUserTime = 0;
    private long mLastOnCallAcceptByUserTime = 0;
    private long mLastOnReceiveHangUpFromUserTime = 0;
    private long mLastOnSessionClosedTime = 0;
    /**
     * True until the first start report, which clears the stored call session before that report
     * is sent.
     */
    private volatile boolean loopFirstUser = true;

    private AppRTCAudioManager audioManager;
    private Chronometer callDuration;
    private LinearLayout layoutAcceptCall, layoutEndCall;
    private RingtoneServices ringtoneServices;
    private AppCompatImageButton btnMic, btnSpeaker;
    private TextViewPlus txtOpponentName, txtCallDesc, txtDecline;
    /**
     * Label texts for the call description, loaded in onCreate before setupUI reads them.
     */
    TimeLineApiModel.LiteModel liteLabels;
    /**
     * Created by the first report and reused by every later one.
     */
    FakeAsyncTask callAsync;
    private Context context;

    /**
     * Each value selects its report URL through getVoiceCallReportURL and the body fields that
     * callSendReportAPI fills in.
     */
    public enum callReport {
        REPORT_START_CALL,
        REPORT_PICKUP_CALL,
        REPORT_CALL_END,
        REPORT_NOT_ANSWERED,
        REPORT_CALL_REJECTED
    }

    /**
     * Chooses how the screen closes from the close code whoClosed: codes above 20 move on to the
     * next opponent, and any other code ends in shareFinish, where 1 closes at once and other
     * codes close after a pause. A non-null endSessionId comes from onSessionClosed and makes the
     * method return when it names another session or when the screen is already finishing.
     */
    private synchronized void delayedFinishAct(final int whoClosed, final String endSessionId) {
        if (endSessionId != null) {
            try {
                if (!endSessionId.equals(RTCSessionManager.getInstance().getRtcSession().getSessionID())) {
                    return;
                }
                if (finishing) return;
            } catch (NullPointerException e) {
                // If the session manager or its session is missing, the screen is closed right
                // away unless it is already finishing.
                if (!finishing)
                    shareFinish(1, whoClosed);
            }
        }


        // values above 20: the current opponent did not answer or rejected, so the next one is called
        if (whoClosed > 20) {
            // Without a session manager there is no opponent list to continue with, so the screen
            // closes.
            RTCSessionManager sessionManager = RTCSessionManager.getInstance();
            if (sessionManager == null) {
                shareFinish(4, whoClosed);
                return;
            }

            ContactedInfo contactedInfo = sessionManager.getContactedInfo(context);
            List<Integer> opponetListId = contactedInfo.getOpponetListId();
            if (opponetListId.size() > 0)
                opponetListId.remove(0);// drop the opponent that was just called
            // Example: with ids [7, 9], id 7 is dropped and [9] remains, so 9 is called next. With
            // only [9], the list becomes empty and shareFinish(3, whoClosed) closes the screen
            // after the pause, because whoClosed is above 20.
            if (opponetListId.size() > 0) {
                Map<String, String> opponentInfo = contactedInfo.getOpponentInfo();
                // The name shown is the receiver entry of the opponent info; if there is no such
                // entry it stays unknown.
                String name = "unknown";
                if (opponentInfo != null)
                    for (Map.Entry<String, String> entry : opponentInfo.entrySet()) {
                        if (entry.getKey().equals("receiver")) {
                            name = entry.getValue();
                        }
                    }
                // The start report goes out after the removal and before the next call is placed.
                callSendReportAPI(callReport.REPORT_START_CALL);
                // If the next call cannot be placed, the screen closes after the pause.
                if (!shareCall(contactedInfo.getDepartmentId(), name, opponetListId, 3))
                    shareFinish(5, 5);
            } else {
                shareFinish(3, whoClosed);
            }

        } else {
            // Codes of 20 and below finish directly: 1 closes at once, while the hang-up code 2
            // and reject code 4 wait out the pause.
            shareFinish(1, whoClosed);
        }
    }


    /**
     * Hides the shared toolbar and the altetia view of the core activity so that only the call
     * screen shows.
     */
    private void hideCoreActItems() {
        Core.getInstance().getDataHolder().getToolbar().setVisibility(View.GONE);
        altetia.setVisibility(View.GONE);
    }

    /**
     * Creates the audio manager once, with the earpiece as the default device; its headset and
     * Bluetooth listeners take no action. It must run before requestMicPermission, which only
     * starts a manager that already exists.
     */
    private void initAudioManager() {
        if (audioManager == null) {
            // Create and audio manager that will take care of audio routing,
            // audio modes, audio device enumeration etc.
            audioManager = AppRTCAudioManager.create(context);
            // Select default audio device for the call.

            AppRTCAudioManager.AudioDevice defaultAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;

            audioManager.setDefaultAudioDevice(defaultAudioDevice);

            audioManager.setOnWiredHeadsetStateListener(new AppRTCAudioManager.OnWiredHeadsetStateListener() {
                public void onWiredHeadsetStateChanged(boolean plugged, boolean hasMicrophone) {
                }
            });

            audioManager.setBluetoothAudioDeviceStateListener(new AppRTCAudioManager.BluetoothAudioDeviceStateListener() {
                @Override
                public void onBluetoothAudioDeviceStateChanged(final boolean isConnected) {
                }
            });
        }
    }

    /**
     * Enables or disables the local audio track. If there is no session or no media stream
     * manager, nothing changes.
     */
    private void micSetting(boolean isMicOn) {
        try {
            BaseSession session = RTCSessionManager.getInstance().getRtcSession();
            if (session != null)
                if (session.getMediaStreamManager() != null)
                    session.getMediaStreamManager().getLocalAudioTrack().setEnabled(isMicOn);

        } catch (NullPointerException npe) {
            // the session or its audio track is already gone
        }

    }

    /**
     * Starts the audio manager when RECORD_AUDIO is granted and asks for the permission otherwise.
     * The grant handler calls this method again, and the second pass then starts audio.
     */
    private void requestMicPermission() {
        if (!PermissionManager.isHasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionManager.requestPermission(this, Manifest.permission.RECORD_AUDIO, MICROPHONE_PERMISSION);
        } else {
            if (audioManager != null) {
                audioStarted = true;
                audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
                    @Override
                    public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice,
                                                     Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                    }
                });
            }
        }
    }

    /**
     * Switches to the in-call layout: hides the accept controls and the description, shows the mic
     * and speaker buttons, and starts the chronometer from zero by basing it on the current
     * elapsed time.
     */
    private void setAcceptCallUI() {
        txtCallDesc.setVisibility(View.GONE);
        layoutAcceptCall.setVisibility(View.GONE);
        callDuration.setVisibility(View.VISIBLE);
        callDuration.setBase(SystemClock.elapsedRealtime());
        callDuration.start();
        timerStart = true;
        btnMic.setVisibility(View.VISIBLE);
        btnSpeaker.setVisibility(View.VISIBLE);
        txtDecline.setVisibility(View.INVISIBLE);
        txtCallDesc.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the description, starts the ringtone and shows the other party's name. Outgoing calls
     * also hide the accept controls and send the start report.
     */
    private void setupUI() {
        ringtoneServices = new RingtoneServices(context, R.raw.ringtone_outgoing);
        if (isIncomingCall) {
            txtCallDesc.setText(liteLabels.getIncoming_voice_call());
            ringtoneServices.startMediaPlayer(false);
        } else {
            txtDecline.setVisibility(View.INVISIBLE);
            txtCallDesc.setText(liteLabels.getRinging());
            layoutAcceptCall.setVisibility(View.GONE);
            callSendReportAPI(callReport.REPORT_START_CALL);
            ringtoneServices.startMediaPlayer(true);
        }
        String name = "unknown caller";
        Map<String, String> opponentInfo = RTCSessionManager.getInstance().getContactedInfo(context).getOpponentInfo();
        if (isIncomingCall) {
            // For an incoming call the name is the hotel caller id name; if that is empty, the
            // hotelCallerName preference is used instead.
            name = Core.getInstance().getDataHolder().getIsHotelApiModel().getCaller_id_name();
            if ("".equals(name))
                name = this.getSharedPreferences("quickSettings", Context.MODE_PRIVATE).getString("hotelCallerName", "");
        } else {
            // For an outgoing call the receiver entry of the opponent info is used; if there is
            // none, "unknown caller" remains.
            if (opponentInfo != null) {
                for (Map.Entry<String, String> entry : opponentInfo.entrySet()) {
                    if (entry.getKey().equals("receiver")) {
                        name = entry.getValue();
                    }
                }
            }
        }
        txtOpponentName.setText(name);
    }

    /**
     * Stops and releases the ringtone, stops a running chronometer and marks the activity as
     * finishing. It then finishes at once when whoClosed is 1; otherwise it hides the call
     * controls and finishes two seconds later, so that text such as the declined label stays
     * visible.
     */
    private synchronized void shareFinish(int byWho, int whoClosed) {
        if (ringtoneServices != null) {
            ringtoneServices.stopMediaPlayer();
            ringtoneServices.releaseMediaPlayer();
        }

        if (timerStart) {
            timerStart = false;
            callDuration.stop();
        }

        finishing = true;

        if (whoClosed == 1)
            finish();
        else {
            // keep the screen for a moment before closing
            layoutAcceptCall.setVisibility(View.GONE);
            layoutEndCall.setVisibility(View.GONE);

            // The Handler is bound to the thread that runs shareFinish, and finish() runs there
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();//will call onDestroy()
                }
            }, 2000);


        }
    }


    /**
     * Toggles routing. From any other device it switches to the speaker; from the speaker it goes
     * back to Bluetooth, then a wired headset, then the earpiece, taking the first one available.
     */
    private void speakerSetting() {
        if (audioManager != null) {
            if (audioManager.getSelectedAudioDevice() != AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            } else {
                Set<AppRTCAudioManager.AudioDevice> availableDevice = audioManager.getAudioDevices();
                if (availableDevice.contains(AppRTCAudioManager.AudioDevice.BLUETOOTH))
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                else if (availableDevice.contains(AppRTCAudioManager.AudioDevice.WIRED_HEADSET))
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                else
                    audioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled during a call
    }

    /**
     * Ends the call from the local side. An accepted incoming call is ended. An incoming call that
     * was not accepted is rejected and shows the declined text. An outgoing call is ended and
     * reported as ended or not answered, depending on whether the remote side had accepted.
     */
    private void stopCall() {
        int callStatus = 1;
        if (isIncomingCall && callHasAcceptedByGuest) {
            CallSetting.getInstance().callAction(CallSetting.callOption.END_CALL, getApplicationContext());
            callHasAcceptedByGuest = false;
        } else if (isIncomingCall) {
            callStatus = CALL_STATUS_REJECTED;
            String declined = liteLabels.getCall_declined();
            txtCallDesc.setText(declined);
            txtCallDesc.setVisibility(View.VISIBLE);
            CallSetting.getInstance().callAction(CallSetting.callOption.REJECT_CALL, getApplicationContext());
        } else {
            CallSetting.getInstance().callAction(CallSetting.callOption.END_CALL, getApplicationContext());
            if (callHasAcceptedByStaff) {
                callSendReportAPI(callReport.REPORT_CALL_END);
            } else {
                callSendReportAPI(callReport.REPORT_NOT_ANSWERED);
            }
        }
        // Close code 1 finishes at once, while the reject code 4 waits two seconds so the declined
        // text can be read.
        delayedFinishAct(callStatus, null);
    }

    /**
     * Accepting switches the UI before stopping the ringtone. The mic and speaker buttons flip
     * their flag and icon first, then apply the new state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept_call:
                CallSetting.getInstance().callAction(CallSetting.callOption.ACCEPT_CALL, getApplicationContext());
                setAcceptCallUI();
                ringtoneServices.stopMediaPlayer();
                callHasAcceptedByGuest = true;
                break;
            case R.id.btn_end_call:
                stopCall();
                break;
            case R.id.btn_mic:
                isMicOn = !isMicOn;
                btnMic.setImageResource(isMicOn ? R.drawable.ic_mic_menu : R.drawable.ic_mic_mute_menu);
                micSetting(isMicOn);
                break;
            case R.id.btn_speaker:
                isSpeakerOn = !isSpeakerOn;
                btnSpeaker.setImageResource(isSpeakerOn ? R.drawable.ic_speaker_on_menu : R.drawable.ic_speaker_off_menu);
                speakerSetting();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // On API 27 and later, the activity methods show it over the lock screen and wake the
        // display, and the keyguard is asked to dismiss. Older versions use the matching window
        // flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(CallActivity.this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }


        //               init part
        context = this;
        // The labels and the incoming flag must be set before setupUI, which reads both.
        liteLabels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels().getLite();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isIncomingCall = extras.getBoolean(IS_INCOMING_CALL, false);
        }
        layoutAcceptCall = findViewById(R.id.layout_accept_call);
        layoutEndCall = findViewById(R.id.layout_end_call);
        AppCompatImageButton btnEndCall = findViewById(R.id.btn_end_call);
        AppCompatImageButton btnAcceptCall = findViewById(R.id.btn_accept_call);
        btnMic = findViewById(R.id.btn_mic);
        btnSpeaker = findViewById(R.id.btn_speaker);
        txtOpponentName = findViewById(R.id.txt_opponents_names);
        txtCallDesc = findViewById(R.id.txt_call_desc);
        txtDecline = findViewById(R.id.txt_decline);
        callDuration = findViewById(R.id.call_duration);
        Typeface banner = Typeface.createFromAsset(getAssets(), "fonts/Sofia_Pro_Regular.otf");
        callDuration.setTypeface(banner, Typeface.NORMAL);
        btnEndCall.setOnClickListener(this);
        btnAcceptCall.setOnClickListener(this);
        btnMic.setOnClickListener(this);
        btnSpeaker.setOnClickListener(this);

        //              Methode part

        initAudioManager();
        // The audio manager was created just above, so a granted permission starts audio here.
        requestMicPermission();
        setupUI();
        hideCoreActItems();

        //              Listeners part

        RTCClient.getInstance(context).addSessionCallbacksListener(this);


    }

    /**
     * If the screen is destroyed without going through shareFinish, stopCall still ends the call.
     * The session listener is removed in both cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!finishing)
            stopCall();

        RTCClient.getInstance(this).removeSessionsCallbacksListener(this);
    }


    /**
     * Audio stops whenever the screen leaves the foreground, and audioStarted is cleared so that
     * onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        audioManager.stop();
        audioStarted = false;
    }


    /**
     * The other party hung up. Outgoing calls get an end report, then the hang-up code closes the
     * screen after the pause.
     */
    @Override
    public void onReceiveHangUpFromUser(RTCSession session, Integer userId, Map<String, String> map) {
        SystemClock.elapsedRealtime();
        mLastOnReceiveHangUpFromUserTime = SystemClock.elapsedRealtime();
        if (!isIncomingCall) {
            callSendReportAPI(callReport.REPORT_CALL_END);
        }
        delayedFinishAct(CALL_STATUS_ENDED, null);
    }


    /**
     * A grant reruns requestMicPermission, which now starts audio; a denial only shows a short
     * message and the call screen stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MICROPHONE_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    requestMicPermission();
                } else {
                    // at this point mic will be not attached
                    Snackbar.make(findViewById(android.R.id.content), "Microphone permission denied", Snackbar.LENGTH_SHORT).show();
                    break;
                }
                break;
        }
    }


    /**
     * Restarts audio after onPause only when the permission is already held, so no new request is
     * made from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!audioStarted && PermissionManager.isHasPermission(this, Manifest.permission.RECORD_AUDIO))
            requestMicPermission();
    }

    /**
     * Only the closing of the current session finishes the screen; delayedFinishAct then checks
     * the id and the finishing flag again.
     */
    @Override
    public void onSessionClosed(RTCSession session) {
        SystemClock.elapsedRealtime();
        RTCSession rtcSession;
        try {
            rtcSession = RTCSessionManager.getInstance().getRtcSession();
            mLastOnSessionClosedTime = SystemClock.elapsedRealtime();
            if (session.getSessionID().equals(rtcSession.getSessionID())) {
                delayedFinishAct(1, session.getSessionID());
            }
        } catch (NullPointerException npe) {
            // the current session is already gone
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The current opponent did not answer. The not-answered report is sent only when one id is
     * left; otherwise code 21 makes delayedFinishAct call the next opponent, which sends its own
     * start report.
     */
    @Override
    public void onUserNotAnswer(RTCSession session, Integer userId) {
        SystemClock.elapsedRealtime();
        mLastOnUserNotAnswerTime = SystemClock.elapsedRealtime();
        CallSetting.getInstance().callAction(CallSetting.callOption.END_CALL, getApplicationContext());
        if (RTCSessionManager.getInstance().getContactedInfo(context).getOpponetListId().size() == 1) {
            callSendReportAPI(callReport.REPORT_NOT_ANSWERED);
        }
        delayedFinishAct(21, null);
    }


    /**
     * The remote side took the outgoing call. This switches to the in-call layout, stops the
     * ringtone and reports the pickup; the staff flag makes a later local end report as ended.
     */
    @Override
    public void onCallAcceptByUser(RTCSession session, Integer userId, Map<String, String> map) {
        callHasAcceptedByStaff = true;
        SystemClock.elapsedRealtime();
        mLastOnCallAcceptByUserTime = SystemClock.elapsedRealtime();
        setAcceptCallUI();
        ringtoneServices.stopMediaPlayer();
        callSendReportAPI(callReport.REPORT_PICKUP_CALL);
    }

    /**
     * Follows the same rule as onUserNotAnswer: the declined text and the rejected report appear
     * only for the last opponent. Code 22 moves on to the next opponent when there is one.
     */
    @Override
    public void onCallRejectByUser(RTCSession session, Integer userId, Map<String, String> map) {
        SystemClock.elapsedRealtime();
        mLastOnCallRejectByUserTime = SystemClock.elapsedRealtime();
        if (RTCSessionManager.getInstance().getContactedInfo(context).getOpponetListId().size() == 1) {
            txtCallDesc.setText(liteLabels.getCall_declined());
            callSendReportAPI(callReport.REPORT_CALL_REJECTED);
        }
        delayedFinishAct(22, null);
    }


    /**
     * Builds the body for the given report and sends it to that report's URL through the shared
     * FakeAsyncTask. Reports other than the start report send the stored call session and call id,
     * plus a call_status for the end, not-answered and rejected cases.
     */
    public void callSendReportAPI(final callReport report) {
        String api = Core.getInstance().getUrlGenerator().getVoiceCallReportURL(report);
        JSONObject jsonParams = new JSONObject();
        try {
            switch (report) {
                case REPORT_START_CALL:
                    jsonParams.put("call_between", 3);
                    jsonParams.put("call_type", 1);
                    // Example: for the opponent list [9], this sends lorvevio_id 9 along with
                    // call_between 3, call_type 1 and the department id.
                    jsonParams.put("lorvevio_id", RTCSessionManager.getInstance().getContactedInfo(context).getOpponetListId().get(0));
                    jsonParams.put("call_ext_group_id", RTCSessionManager.getInstance().getContactedInfo(context).getDepartmentId());
                    if (loopFirstUser) {
                        loopFirstUser = false;
                        Core.getInstance().getDataHolder().setCall_session(null);
                    }
                    jsonParams.put("call_session", Core.getInstance().getDataHolder().getCall_session());
                    // Each start report resets the stored call id to 0, so the pickup and end
                    // reports of this call send an empty body until a new id is stored.
                    Core.getInstance().getDataHolder().setCall_id(0);
                    break;
                case REPORT_PICKUP_CALL:
                    // When no call id is held, the body stays empty, and the finally block still
                    // sends it.
                    if (Core.getInstance().getDataHolder().getCall_id() == 0) break;
                    jsonParams.put("call_session", Core.getInstance().getDataHolder().getCall_session());
                    jsonParams.put("call_history_id", Core.getInstance().getDataHolder().getCall_id());
                    break;
                case REPORT_CALL_END:
                    if (Core.getInstance().getDataHolder().getCall_id() == 0) break;
                    jsonParams.put("call_session", Core.getInstance().getDataHolder().getCall_session());
                    jsonParams.put("call_history_id", Core.getInstance().getDataHolder().getCall_id());
                    jsonParams.put("call_status", CALL_STATUS_ENDED);
                    break;
                case REPORT_NOT_ANSWERED:
                    if (Core.getInstance().getDataHolder().getCall_id() == 0) break;
                    jsonParams.put("call_session", Core.getInstance().getDataHolder().getCall_session());
                    jsonParams.put("call_history_id", Core.getInstance().getDataHolder().getCall_id());
                    jsonParams.put("call_status", CALL_STATUS_NOT_ANSWERED);
                    break;
                case REPORT_CALL_REJECTED:
                    if (Core.getInstance().getDataHolder().getCall_id() == 0) break;
                    jsonParams.put("call_session", Core.getInstance().getDataHolder().getCall_session());
                    jsonParams.put("call_history_id", Core.getInstance().getDataHolder().getCall_id());
                    jsonParams.put("call_status", CALL_STATUS_REJECTED);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // the report is sent even when building the parameters failed
            if (callAsync == null)
                callAsync = new FakeAsyncTask();
            callAsync.executeAsync(new ShareActivity.LongRunningTask(api, jsonParams, null, 23), new APICallback());
        }


    }

    /**
     * Receives the result of each report request and takes no action on it.
     */
    private class APICallback implements FakeAsyncTask.Callback {
        @Override
        public void onComplete(Object result) {

        }
    }


}
