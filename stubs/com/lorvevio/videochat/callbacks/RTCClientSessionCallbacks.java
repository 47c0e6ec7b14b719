// Stand-in for the com.lorvevio SDK (not served): client-wide session events.
package com.lorvevio.videochat.callbacks;

import com.lorvevio.videochat.RTCSession;

public interface RTCClientSessionCallbacks {
    void onReceiveNewSession(RTCSession session);

    void onSessionClosed(RTCSession session);
}
