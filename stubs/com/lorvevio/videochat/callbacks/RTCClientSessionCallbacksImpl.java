// Stand-in for the com.lorvevio SDK (not served): empty client-wide session events to override.
package com.lorvevio.videochat.callbacks;

import com.lorvevio.videochat.RTCSession;

public class RTCClientSessionCallbacksImpl implements RTCClientSessionCallbacks {
    @Override
    public void onReceiveNewSession(RTCSession session) {
    }

    @Override
    public void onSessionClosed(RTCSession session) {
    }
}
