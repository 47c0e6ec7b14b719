/*
 * Exercises voice calls to hotel departments and an incoming call. Outgoing calls start from the
 * call list reached through the chat as a guest. Each test then compares the call reports the back
 * end recorded, in order, with the expected startCall, pickupCall and endCall sequence. The
 * polling helpers let the app run in half-second steps until a report, a text or a top activity
 * appears or a wall-clock deadline passes. An incoming call is produced by a push message.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer;

/** Voice call to a hotel department. */
public class CallTest extends AppTest {

    private String top() { return host.top().getClass().getSimpleName(); }

    /** Each test is a fresh app process: the call singletons of an earlier test hold its dead context. */
    @org.junit.Before
    public void freshProcess() throws ReflectiveOperationException {
        // Each listed class must declare a static field named instance; otherwise getDeclaredField
        // throws and the test errors before it starts.
        for (Class<?> c : new Class<?>[]{my.altetia.altetia.core.CallSetting.class, my.altetia.altetia.core.RTCSessionManager.class,
                com.lorvevio.videochat.RTCClient.class, com.lorvevio.chat.LorvevioChatService.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * The result is checked once more after the loop, so a report that arrives during the last
     * settle still counts.
     */
    private boolean waitForReport(String r, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!reports().contains(r) && System.currentTimeMillis() < end) host.settle(500);
        return reports().contains(r);
    }

    private boolean waitFor(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!host.texts().contains(text) && System.currentTimeMillis() < end) host.settle(500);
        return host.texts().contains(text);
    }

    private boolean waitForTop(String name, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!top().equals(name) && System.currentTimeMillis() < end) host.settle(500);
        return top().equals(name);
    }

    /**
     * Each record becomes its op plus lorvevio_id and call_status when present. For example, op
     * startCall with id 2001 gives "startCall 2001". The values are JSON elements, so a string
     * value would keep its quotes.
     */
    private List<String> reports() {
        List<String> r = new ArrayList<>();
        for (JsonObject o : BackendServer.records("call")) {
            JsonObject b = o.getAsJsonObject("body");
            r.add(o.get("op").getAsString() + (b.has("lorvevio_id") ? " " + b.get("lorvevio_id") : "") + (b.has("call_status") ? " " + b.get("call_status") : ""));
        }
        return r;
    }

    private void callDepartment(String name) {
        host.launch("hotel");
        host.tap("activity_home_chat_ly");
        host.tap("Continue as guest");
        host.tap("action_call");
        assertEquals("CallListActivity", top());
        host.tap(name);
        // The accumulated record of what was shown is checked rather than the current screen,
        // because CallActivity may already be gone.
        String shown = host.seen.toString(); // the department may answer or refuse while the app settles
        assertTrue(shown.contains("CallActivity"));
        assertTrue(shown.contains(name));
        assertTrue(shown.contains("Ringing"));
    }

    @Test
    public void outgoingCallIsAnsweredAndEnded() {
        callDepartment("Front Desk");
        assertTrue(waitForReport("pickupCall", 10000));
        host.tap("btn_mic");
        host.tap("btn_speaker");
        host.tap("btn_end_call");
        assertTrue(waitForTop("CallListActivity", 10000));
        // One start to 2001, the pickup, then an end with status 2.
        assertEquals(List.of("startCall 2001", "pickupCall", "endCall 2"), reports());
    }

    @Test
    public void rejectedCallIsReported() {
        callDepartment("Concierge");
        // The refusal may already have shown before callDepartment returned, so the record is
        // checked first and only then the screen.
        assertTrue(host.seen.toString().contains("Call declined") || waitFor("Call declined", 10000));
        assertTrue(waitForTop("CallListActivity", 10000));
        assertEquals(List.of("startCall 2004", "endCall 4"), reports());
    }

    @Test
    public void unansweredOpponentPassesToTheNext() {
        callDepartment("Housekeeping");
        assertTrue(waitForReport("pickupCall", 40000));
        // The first opponent, 2002, never answers, and the app moves on to 2003, which picks up.
        // This is why the wait above allows 40 seconds.
        assertEquals(List.of("startCall 2002", "startCall 2003", "pickupCall"), reports());
        host.tap("btn_end_call");
        assertTrue(waitForTop("CallListActivity", 10000));
    }

    @Test
    public void incomingCallRingsAndIsAccepted() {
        host.launch("hotel");
        // The push data sets type 1, the VOIPCall flag and the caller id 2001. It must bring up
        // the incoming-call screen.
        Map<String, String> push = new HashMap<>();
        push.put("push_notification_type", "1");
        push.put("VOIPCall", "1");
        push.put("caller_id", "2001");
        host.push(push);
        assertTrue(waitForTop("CallActivity", 10000));
        assertTrue(host.texts().contains("Incoming voice call"));
        assertTrue(host.texts().contains("Standin Bay Guest"));
        host.tap("btn_accept_call");
        assertTrue(host.find("call_duration") != null);
        host.tap("btn_end_call");
        // The call was received on the home screen, so ending it returns there.
        assertTrue(waitForTop("HomeActivity", 10000));
    }
}
