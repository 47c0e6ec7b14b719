/*
 * Pushes notifications into the app with OneSignal.deliverForTest and checks what follows. The
 * helper open() delivers an opened notification carrying the given JSON data, settles the host and
 * returns the simple class name of the top activity, which the routing tests compare with the
 * screen they expect. The chat test instead puts a main-looper Handler and a counting Runnable
 * into the shared DataHolder, so it can count how often a chat poll is posted. Every test first
 * launches the hotel or tourism side with host.launch.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.DataHolder;
import my.altetia.altetia.utils.ChatDBHelper;

/** Push notifications through the OneSignal stand-in. */
public class NotificationTest extends AppTest {

    /**
     * Returns only the top screen's class name, so a routing test checks where the notification
     * landed and not the screens passed on the way; the last argument is true here and false in
     * the chat test.
     */
    private String open(String json) throws Exception {
        OneSignal.deliverForTest(new JSONObject(json), "Altetia", "news", true);
        host.settle();
        return host.top().getClass().getSimpleName();
    }

    @Test
    public void chatNotificationIsStoredPollsAndASecondWithinASecondIsSpam() throws Exception {
        host.launch("hotel");
        DataHolder holder = Core.getInstance().getDataHolder();
        AtomicInteger polls = new AtomicInteger();
        // The Handler runs on the main looper, so posted polls run only when that looper is idled;
        // this is why each count is read after shadowOf(...).idle().
        holder.setChatHandler(new Handler(Looper.getMainLooper()));
        holder.setChatRunnable(polls::incrementAndGet);
        JSONObject chat = new JSONObject("{\"module\":\"live chat\"}");
        OneSignal.deliverForTest(chat, "Front desk", "hello", false);
        // Two chat notifications arrive back to back; idling then runs a single poll, so the
        // second one, within a second of the first, posts nothing.
        OneSignal.deliverForTest(chat, "Front desk", "hello again", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, polls.get());
        // After 1.5 s of looper time the one-second window has passed, so the third notification
        // posts a second poll and the count goes from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        OneSignal.deliverForTest(chat, "Front desk", "later", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, polls.get());
        // The spam rule only limits polling: all three notifications, including the skipped one,
        // are rows in the chat database.
        assertEquals(3, new ChatDBHelper(host.app, "SQLiteExample.db").getAllNotif().getCount());
    }

    @Test
    public void hotelNotificationsRouteByModule() throws Exception {
        host.launch("hotel");
        // Routing follows the "module" key: promotions, movies with type buffet, room request and
        // hotel info each open their own detail screen, and host.back() pops it before the next
        // open.
        assertEquals("PromotionDetailActivity", open("{\"module\":\"promotions\",\"url\":\"https://localhost/api/v4/item/promo-spa\",\"name\":\"Pancakes\"}"));
        host.back();
        assertEquals("MovieBuffetActivity", open("{\"module\":\"movies\",\"type\":\"buffet\",\"url\":\"https://localhost/api/v4/item/buffet-weekend\",\"name\":\"Movies\"}"));
        host.back();
        assertEquals("RoomRequestActivity", open("{\"module\":\"room request\",\"url\":\"https://localhost/api/v4/item/towels\",\"name\":\"Towels\"}"));
        host.back();
        assertEquals("GenericDetailActivity", open("{\"module\":\"hotel info\",\"url\":\"https://localhost/api/v4/item/g-pool\",\"name\":\"Info\"}"));
    }

    @Test
    public void tourismNotificationsRouteToTourismScreens() throws Exception {
        host.launch("tourism");
        host.tap("Skip");
        // With "server" set to touriez, the promotions module opens TouriezPromoImageActivity
        // instead of the hotel's PromotionDetailActivity.
        assertEquals("TouriezPromoImageActivity", open("{\"module\":\"promotions\",\"url\":\"https://localhost/touriez/update/u-hawker\",\"name\":\"Hawker tour\",\"server\":\"touriez\"}"));
        host.back();
        assertEquals("TouriezDetailsActivity", open("{\"module\":\"attraction\",\"url\":\"https://localhost/touriez/details/t-laksa\",\"name\":\"Asam Laksa\",\"server\":\"touriez\"}"));
    }

    @Test
    public void notificationWithNoDataLeavesTheScreenAsItIs() throws Exception {
        host.launch("hotel");
        // Null data gives nothing to route, so HomeActivity stays on top.
        OneSignal.deliverForTest(null, "Altetia", "Welcome to the hotel", true);
        host.settle();
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void hotelNotificationWithNoHotelScreenRestartsThroughSplash() throws Exception {
        host.launch("tourism");
        host.tap("Skip");
        // The same promotions data as in the hotel test, opened while the tourism side is running,
        // still ends at PromotionDetailActivity.
        assertEquals("PromotionDetailActivity", open("{\"module\":\"promotions\",\"url\":\"https://localhost/api/v4/item/promo-spa\",\"name\":\"Pancakes\"}"));
    }
}
