// Stand-in for the com.lorvevio SDK (not served): what the remote party does in a session.
package com.lorvevio.videochat.callbacks;

import com.lorvevio.videochat.RTCSession;

import java.util.Map;

public interface RTCSessionEventsCallback {
    void onUserNotAnswer(RTCSession session, Integer userId);

    void onCallRejectByUser(RTCSession session, Integer userId, Map<String, String> userInfo);

    void onCallAcceptByUser(RTCSession session, Integer userId, Map<String, String> userInfo);

    void onReceiveHangUpFromUser(RTCSession session, Integer userId, Map<String, String> userInfo);

    void onSessionClosed(RTCSession session);
}
