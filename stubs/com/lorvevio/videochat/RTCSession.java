// Stand-in for the com.lorvevio SDK (not served): one call; the remote party answers as GET /api/standin/call?opponent=<id> says, events on the main thread.
package com.lorvevio.videochat;

import com.lorvevio.core.helper.Lo;
import com.lorvevio.videochat.callbacks.RTCSessionEventsCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RTCSession extends BaseSession {
    private static final int RINGING = 1, CONNECTED = 2, CLOSED = 3;
    private final RTCClient client;
    private final String sessionId;
    private final Integer opponentId;
    private final boolean incoming;
    private Map<String, String> userInfo;
    private volatile int state;

    RTCSession(RTCClient client, String sessionId, Integer opponentId, Map<String, String> userInfo, boolean incoming) {
        this.client = client;
        this.sessionId = sessionId;
        this.opponentId = opponentId;
        this.userInfo = userInfo;
        this.incoming = incoming;
    }

    public String getSessionID() {
        return sessionId;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    void ring(long answerTimeMs) {
        state = RINGING;
        client.later(this, answerTimeMs, () -> {
            if (state == RINGING) close();
        });
    }

    public void startCall(Map<String, String> info) {
        if (incoming || state != 0) return;
        if (info != null) userInfo = info;
        state = RINGING;
        client.later(this, RTCConfig.answerTimeInterval * 1000, () -> {
            if (state != RINGING) return;
            for (RTCSessionEventsCallback c : client.sessionCallbacks) c.onUserNotAnswer(this, opponentId);
        });
        new Thread(() -> {
            String answer = "no_answer";
            int afterMs = 0;
            try {
                JSONObject reply = askRemote(opponentId);
                answer = reply.optString("answer", answer);
                afterMs = reply.optInt("after_ms", 0);
            } catch (Exception e) {
                Lo.g("remote party not reached: " + e);
            }
            final String a = answer;
            final int ms = afterMs;
            client.later(this, "hang_up".equals(a) ? 0 : ms, () -> remoteAnswer(a, ms));
        }).start();
    }

    // accept and reject come after after_ms; hang_up accepts at once and ends after after_ms; no_answer lets the answer time run out
    private void remoteAnswer(String answer, int afterMs) {
        if (state != RINGING) return;
        final Map<String, String> remoteInfo = new HashMap<>();
        if ("accept".equals(answer) || "hang_up".equals(answer)) {
            connect();
            for (RTCSessionEventsCallback c : client.sessionCallbacks) c.onCallAcceptByUser(this, opponentId, remoteInfo);
            if ("hang_up".equals(answer))
                client.later(this, afterMs, () -> {
                    if (state != CONNECTED) return;
                    for (RTCSessionEventsCallback c : client.sessionCallbacks) c.onReceiveHangUpFromUser(this, opponentId, remoteInfo);
                    close();
                });
        } else if ("reject".equals(answer)) {
            for (RTCSessionEventsCallback c : client.sessionCallbacks) c.onCallRejectByUser(this, opponentId, remoteInfo);
            close();
        }
    }

    public void acceptCall(Map<String, String> info) {
        if (!incoming || state != RINGING) return;
        client.cancel(this);
        connect();
    }

    public void rejectCall(Map<String, String> info) {
        if (state == RINGING) close();
    }

    public void hangUp(Map<String, String> info) {
        if (state != CLOSED) close();
    }

    private void connect() {
        state = CONNECTED;
        mediaStreamManager = new MediaStreamManager(client.context);
    }

    private void close() {
        state = CLOSED;
        client.cancel(this);
        if (mediaStreamManager != null) mediaStreamManager.getLocalAudioTrack().setEnabled(true);
        client.closed(this);
    }

    private static JSONObject askRemote(Integer opponentId) throws Exception {
        URL url = new URL("https://" + System.getProperty("altetia.server", "localhost") + "/api/standin/call?opponent=" + opponentId);
        HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
