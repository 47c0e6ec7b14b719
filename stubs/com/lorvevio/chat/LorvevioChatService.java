// Stand-in for the com.lorvevio SDK (not served): call signalling; offers that reached this device by push go to the listeners at login.
package com.lorvevio.chat;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LorvevioChatService {
    private static LorvevioChatService instance;
    private final SignalingManager signalingManager = new SignalingManager();
    private final List<Signaling> offers = new ArrayList<>();
    private volatile int userId;

    public interface SignalingListener {
        void signalingCreated(Signaling signaling, boolean createdLocally);
    }

    /** One call channel: its session id, the party at the other end and the caller's info. */
    public static class Signaling {
        public final String sessionId = UUID.randomUUID().toString();
        public final int opponentId;
        public final Map<String, String> userInfo;
        public final long createdAt = SystemClock.elapsedRealtime();

        Signaling(int opponentId, Map<String, String> userInfo) {
            this.opponentId = opponentId;
            this.userInfo = userInfo;
        }
    }

    public static class SignalingManager {
        private final List<SignalingListener> listeners = new CopyOnWriteArrayList<>();

        public void addSignalingManagerListener(SignalingListener listener) {
            listeners.add(listener);
        }

        private void created(Signaling signaling, boolean createdLocally) {
            for (SignalingListener l : listeners) l.signalingCreated(signaling, createdLocally);
        }
    }

    public static synchronized LorvevioChatService getInstance() {
        if (instance == null) instance = new LorvevioChatService();
        return instance;
    }

    public SignalingManager getVideoChatWebRTCSignalingManager() {
        return signalingManager;
    }

    public void login(int userId) {
        this.userId = userId;
        List<Signaling> pending;
        synchronized (offers) {
            pending = new ArrayList<>(offers);
            offers.clear();
        }
        for (Signaling s : pending) signalingManager.created(s, false);
    }

    public void receiveCallOffer(Map<String, String> pushData) {
        int caller = 0;
        try {
            caller = Integer.parseInt(pushData.get("caller_id"));
        } catch (NumberFormatException e) {
            // the push names no caller id
        }
        synchronized (offers) {
            offers.add(new Signaling(caller, new HashMap<>(pushData)));
        }
    }

    public Signaling createSignaling(int opponentId) {
        Map<String, String> info = new HashMap<>();
        info.put("caller_id", String.valueOf(userId));
        Signaling s = new Signaling(opponentId, info);
        signalingManager.created(s, true);
        return s;
    }
}
