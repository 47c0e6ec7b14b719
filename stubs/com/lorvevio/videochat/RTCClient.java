// Stand-in for the com.lorvevio SDK (not served): the call client: remote signalling becomes incoming sessions; listeners are called on the main thread.
package com.lorvevio.videochat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvevio.chat.LorvevioChatService;
import com.lorvevio.core.helper.Lo;
import com.lorvevio.videochat.callbacks.RTCClientSessionCallbacks;
import com.lorvevio.videochat.callbacks.RTCSessionEventsCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RTCClient {
    private static RTCClient instance;
    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<RTCClientSessionCallbacks> clientCallbacks = new CopyOnWriteArrayList<>();
    final List<RTCSessionEventsCallback> sessionCallbacks = new CopyOnWriteArrayList<>();
    private final List<LorvevioChatService.Signaling> pending = new ArrayList<>();
    private boolean processing;

    private RTCClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RTCClient getInstance(Context context) {
        if (instance == null) instance = new RTCClient(context);
        return instance;
    }

    public void addSessionCallbacksListener(RTCClientSessionCallbacks callbacks) {
        clientCallbacks.add(callbacks);
    }

    public void addSessionCallbacksListener(RTCSessionEventsCallback callbacks) {
        if (!sessionCallbacks.contains(callbacks)) sessionCallbacks.add(callbacks);
    }

    public void removeSessionsCallbacksListener(RTCSessionEventsCallback callbacks) {
        sessionCallbacks.remove(callbacks);
    }

    public synchronized void prepareToProcessCalls() {
        processing = true;
        for (LorvevioChatService.Signaling s : pending) receive(s);
        pending.clear();
    }

    public synchronized void addSignaling(LorvevioChatService.Signaling signaling) {
        if (processing) receive(signaling);
        else pending.add(signaling);
    }

    private void receive(LorvevioChatService.Signaling s) {
        final RTCSession session = new RTCSession(this, s.sessionId, s.opponentId, s.userInfo, true);
        long left = RTCConfig.answerTimeInterval * 1000 - (SystemClock.elapsedRealtime() - s.createdAt);
        if (left <= 0) return;
        log("incoming session " + s.sessionId);
        session.ring(left);
        main.post(() -> {
            for (RTCClientSessionCallbacks c : clientCallbacks) c.onReceiveNewSession(session);
        });
    }

    public RTCSession createNewSessionWithOpponents(List<Integer> opponents) {
        if (opponents.isEmpty() || RTCConfig.maxOpponentsCount > 0 && opponents.size() > RTCConfig.maxOpponentsCount)
            throw new IllegalArgumentException("opponents: " + opponents);
        LorvevioChatService.Signaling s = LorvevioChatService.getInstance().createSignaling(opponents.get(0));
        log("outgoing session " + s.sessionId + " to " + opponents.get(0));
        return new RTCSession(this, s.sessionId, opponents.get(0), s.userInfo, false);
    }

    void later(RTCSession session, long delayMs, Runnable r) {
        main.postAtTime(r, session, SystemClock.uptimeMillis() + Math.max(0, delayMs));
    }

    void cancel(RTCSession session) {
        main.removeCallbacksAndMessages(session);
    }

    void closed(final RTCSession session) {
        log("session closed " + session.getSessionID());
        main.post(() -> {
            for (RTCSessionEventsCallback c : sessionCallbacks) c.onSessionClosed(session);
            for (RTCClientSessionCallbacks c : clientCallbacks) c.onSessionClosed(session);
        });
    }

    static void log(String msg) {
        if (RTCConfig.debugEnabled) Lo.g(msg);
    }
}
