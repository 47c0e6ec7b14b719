package my.altetia.altetia.core;

import android.content.Context;

import com.lorvevio.auth.session.LorvevioSettings;
import com.lorvevio.chat.LorvevioChatService;
import com.lorvevio.pushnotifications.LorvevioPushNotifications;
import com.lorvevio.videochat.RTCClient;
import com.lorvevio.videochat.RTCSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.altetia.altetia.model.ContactedInfo;

/**
 * Sets voice calls up over the LorveVio SDK: its start-up, the guest's own call identity, joining
 * the call service, outgoing calls and the actions on the current call. Session state lives in
 * RTCSessionManager.
 */
public class CallSetting {
    public enum callOption {
        ACCEPT_CALL,
        REJECT_CALL,
        END_CALL
    }

    private static CallSetting instance;
    private boolean rtcReady = false;

    private CallSetting() {
    }

    public static synchronized CallSetting getInstance() {
        if (instance == null) {
            instance = new CallSetting();
        }
        return instance;
    }

    /**
     * SDK start-up; the account key it sets is what PushListenerService waits for. The guest id
     * saved by an earlier setInfo keeps call pushes coming to this device.
     */
    public void initSetting(Context context) {
        LorvevioSettings.getInstance().init(context, context.getPackageName());
        int myId = RTCSessionManager.getInstance().getContactedInfo(context).getMyId();
        if (myId != 0)
            LorvevioPushNotifications.subscribe(myId);
    }

    /**
     * The guest's own call identity: the LorveVio id from the hotel data, named by the room.
     */
    public void setInfo(Context context) {
        DataHolder dataHolder = Core.getInstance().getDataHolder();
        ContactedInfo contactedInfo = RTCSessionManager.getInstance().getContactedInfo(context);
        String room = dataHolder.getRoom_no();
        contactedInfo.setMyId(dataHolder.getIsHotelApiModel().getLorveVio().getId());
        contactedInfo.setMyLogin(dataHolder.getLoginData().getUuid());
        contactedInfo.setMyName(room);
        Map<String, String> myInfo = new HashMap<>();
        myInfo.put("room_no", room);
        contactedInfo.setMyInfo(myInfo);
        LorvevioPushNotifications.subscribe(contactedInfo.getMyId());
    }

    /**
     * Joins the call service as the guest. RTC is set up once; each join takes the call offers
     * waiting for this device, which open CallActivity as incoming calls.
     */
    public synchronized void setUpLorveVio(Context context) {
        RTCSessionManager sessionManager = RTCSessionManager.getInstance();
        if (!rtcReady) {
            sessionManager.initRTC(context.getApplicationContext());
            rtcReady = true;
        }
        LorvevioChatService.getInstance().login(sessionManager.getContactedInfo(context).getMyId());
    }

    /**
     * Calls the head of opponentIds; CallActivity moves on to the next one on no answer or reject.
     */
    public void setUpCalling(int calleeId, String calleeFName, List<Integer> opponentIds, int callType, Context context) {
        if (opponentIds.isEmpty()) return;
        setUpLorveVio(context);
        RTCSessionManager sessionManager = RTCSessionManager.getInstance();
        ContactedInfo contactedInfo = sessionManager.getContactedInfo(context);
        contactedInfo.setDepartmentId(calleeId);
        contactedInfo.setOpponetListId(opponentIds);
        Map<String, String> opponentInfo = new HashMap<>();
        opponentInfo.put("receiver", calleeFName);
        contactedInfo.setOpponentInfo(opponentInfo);
        sessionManager.setCallType(callType);

        RTCSession session = RTCClient.getInstance(context)
                .createNewSessionWithOpponents(Collections.singletonList(opponentIds.get(0)));
        sessionManager.setRtcSession(session);
        session.startCall(contactedInfo.getMyInfo());
        sessionManager.sendCallPushNotification();
        sessionManager.startCallAct(false);
    }

    public void callAction(callOption option, Context context) {
        RTCSession session = RTCSessionManager.getInstance().getRtcSession();
        if (session == null) return;
        Map<String, String> userInfo = new HashMap<>();
        switch (option) {
            case ACCEPT_CALL:
                session.acceptCall(userInfo);
                break;
            case REJECT_CALL:
                session.rejectCall(userInfo);
                break;
            case END_CALL:
                session.hangUp(userInfo);
                break;
        }
    }
}
