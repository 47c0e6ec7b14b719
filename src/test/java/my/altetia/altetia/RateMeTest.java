/*
 * Checks that the rate-me countdown counts only time on screen. Traced: 6 minutes in front, 30
 * minutes stopped, then 3 more minutes on screen make 9, so there is no prompt yet; another 1
 * minute 10 seconds makes 10 minutes 10 seconds and the prompt shows. If stopped time counted, the
 * prompt would already show at the first check.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** AltetiaApplication's rate-me countdown (its own JVM: the app's process lifecycle must start fresh). */
public class RateMeTest extends AppTest {

    @Test
    public void countdownKeepsItsProgressAcrossBackgroundAndAsksAfterTenMinutesOnScreen() {
        host.launch("hotel");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        AppHost.Entry home = host.stack.get(host.stack.size() - 1);
        // Pausing and stopping the home screen's controller sends the app to the background for
        // the 30-minute gap.
        home.controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        home.controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(host.texts().contains("Enjoying the app?"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(10));
        assertTrue(host.texts().contains("Enjoying the app?"));
    }
}
