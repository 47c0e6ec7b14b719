/*
 * Singleton that sets up the video-chat client to receive calls, holds the current session, call
 * type and contact info, sends a call push to the callee and opens CallActivity. initRTC must run
 * first, because it stores the Context that sendCallPushNotification, startCallAct and the
 * incoming-session listener all use. Signaling created by the remote side is passed from the chat
 * service to RTCClient, which reports new sessions to the inner listener. That listener records
 * the session, fills in opponent info from the session's user info and launches CallActivity as an
 * incoming call.
 */
package my.altetia.altetia.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorvevio.chat.LorvevioChatService;
import com.lorvevio.core.EntityCallback;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.helper.StringifyArrayList;
import com.lorvevio.pushnotifications.LorvevioPushNotifications;
import com.lorvevio.pushnotifications.model.LorvevioEnvironment;
import com.lorvevio.pushnotifications.model.LorvevioEvent;
import com.lorvevio.pushnotifications.model.LorvevioNotificationType;
import com.lorvevio.videochat.RTCClient;
import com.lorvevio.videochat.RTCConfig;
import com.lorvevio.videochat.RTCSession;
import com.lorvevio.videochat.callbacks.RTCClientSessionCallbacks;
import com.lorvevio.videochat.callbacks.RTCClientSessionCallbacksImpl;
import com.google.gson.Gson;

import java.util.HashMap;

import my.altetia.altetia.activity.CallActivity;
import my.altetia.altetia.model.ContactedInfo;

public class RTCSessionManager {
    /**
     * Key in the push payload whose value marks the message kind; CALL_NOTIFICATION is stored
     * under it as a string.
     */
    public static final String PUSH_NOTIFICATION_TYPE = "push_notification_type";
    public static final int CALL_NOTIFICATION = 1;

    private static RTCSessionManager instance;

    private Context context;
    private ContactedInfo contactedInfo;

    /**
     * Set through setRtcSession or when an incoming session arrives; each new session replaces the
     * previous one.
     */
    private RTCSession rtcSession;
    private int callType;
    private RTCClientSessionCallbacks sessionCallbackListener;


    public static final int VIDEO_CALL = 1;
    public static final int VOICE_CALL = 2;


    private RTCSessionManager() {

    }

    /**
     * Creates the instance lazily; synchronized so that two concurrent first calls cannot create
     * two instances.
     */
    public static synchronized RTCSessionManager getInstance() {
        if (instance == null) {
            instance = new RTCSessionManager();
        }
        return instance;
    }

    public int getCallType() {
        return callType;
    }

    /**
     * ContactedInfo is built on the first call only; later calls return the same object and ignore
     * the context passed in.
     */
    public ContactedInfo getContactedInfo(Context context) {
        if (contactedInfo == null)
            contactedInfo = new ContactedInfo(context);
        return contactedInfo;
    }


    public RTCSession getRtcSession() {
        return rtcSession;
    }

    public RTCClientSessionCallbacks getSessionCallbackListener() {
        return sessionCallbackListener;
    }

    public void initRTC(Context context) {
        this.context = context;

        // The listener is kept in a field so that getSessionCallbackListener returns the same
        // object registered with RTCClient below.
        sessionCallbackListener = new RTCSessionCallbackListenerSimple();

        RTCConfig.setMaxOpponentsCount(-1);
        RTCConfig.setDisconnectTime(1);
        RTCConfig.setDialingTimeInterval(5l);
        // The answer timeout is read from the hotel API data in Core's data holder, so that data
        // must already be loaded when initRTC runs.
        RTCConfig.setAnswerTimeInterval(Core.getInstance().getDataHolder().getIsHotelApiModel().getAnswerTimeInterval());
        RTCConfig.setDebugEnabled(false);

        LorvevioChatService.getInstance()
                .getVideoChatWebRTCSignalingManager()
                .addSignalingManagerListener((signaling, createdLocally) -> {
                    // Only signaling created remotely is added to RTCClient; locally created
                    // signaling is skipped.
                    if (!createdLocally) {
                        RTCClient.getInstance(context)
                                .addSignaling(signaling);
                    }
                });

        RTCClient.getInstance(context).addSessionCallbacksListener(sessionCallbackListener);
        RTCClient.getInstance(context).prepareToProcessCalls();
    }

    public void sendCallPushNotification() {
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
        // Only the first id in the opponent list receives the push.
        userIds.add(getContactedInfo(context).getOpponetListId().get(0));

        LorvevioEvent event = new LorvevioEvent();
        event.setUserIds(userIds);
        Core.getInstance().getDataHolder().getRoom_no();

        String callerName = getContactedInfo(context).getMyName();

        event.setEnvironment(LorvevioEnvironment.PRODUCTION);
        event.setNotificationType(LorvevioNotificationType.PUSH);
        // The map is serialized to JSON with Gson and sent as the event message; the
        // PUSH_NOTIFICATION_TYPE entry holds "1".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("message", "Call notification");
        data.put("ios_voip", "1");
        data.put("VOIPCall", "1");
        data.put("caller", callerName);
        data.put(PUSH_NOTIFICATION_TYPE, String.valueOf(CALL_NOTIFICATION));
        String json = new Gson().toJson(data);

        event.setMessage(json);

        // Sent asynchronously; success does nothing and failure is only logged, so the caller is
        // never told whether the push was delivered.
        LorvevioPushNotifications.createEvent(event).performAsync(new EntityCallback<LorvevioEvent>() {
            @Override
            public void onSuccess(LorvevioEvent event, Bundle params) {
            }

            @Override
            public void onError(ResponseException errors) {
                Log.e("RTCSessionManager", "Call push event could not be created", errors);
            }
        });
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setRtcSession(RTCSession rtcSession) {
        this.rtcSession = rtcSession;
    }

    public void startCallAct(boolean isIncomingCall) {
        Intent intent = new Intent(context, CallActivity.class);
        // NEW_TASK is needed because the stored context may not be an Activity;
        // EXCLUDE_FROM_RECENTS keeps the call screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The incoming-session listener passes true here.
        intent.putExtra("isIncomingCall", isIncomingCall);
        context.startActivity(intent);
    }

    private class RTCSessionCallbackListenerSimple extends RTCClientSessionCallbacksImpl {
        @Override
        public void onReceiveNewSession(RTCSession session) {
            super.onReceiveNewSession(session);
            setRtcSession(session);
            // The finally block opens the call screen even when reading or storing the session's
            // user info throws.
            try {
                getContactedInfo(context).setOpponentInfo(session.getUserInfo());
            } catch (Exception e) {

            } finally {
                startCallAct(true);
            }
        }

        @Override
        public void onSessionClosed(RTCSession session) {
            super.onSessionClosed(session);
        }
    }
}
