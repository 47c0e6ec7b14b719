/*
 * Drives the hotel chat and the tourism chat through the app host. The flows cover opening as a
 * guest, sending text and photos, following order and booking links, translating replies, unread
 * counts and reconnecting after the back end drops chat sockets. Static chat state lives longer
 * than one test, so it is reset before each one. Helpers poll the screen text in half-second steps
 * until a deadline. They also count visible message views by resource id, which is how tests check
 * that a message was or was not added. Back-end behaviour such as reply delay or language list is
 * changed through BackendServer.data() before the app opens.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

import my.altetia.altetia.core.WSChat;
import standin.server.BackendServer;

/** Live chat with the hotel and the tourism chat. */
@Config(shadows = {CameraHost.Provider.class, CameraHost.Capture.class})
public class ChatTest extends AppTest {

    private String top() { return host.top().getClass().getSimpleName(); }

    /** Each test is a fresh app process: no chat socket or unread poll left over from an earlier test. */
    @org.junit.Before
    public void freshProcess() throws ReflectiveOperationException {
        // The earlier test's socket is closed before its reference is dropped. With the reference
        // null, socketOpen(null, …) waits for a socket this test opens.
        my.altetia.altetia.core.WSChat.closeChatWebSocketConnection();
        my.altetia.altetia.core.WSChat.webSocketChat = null;
        // ChatPull's static running flag is private, hence the reflection; it is put back to false
        // so no poll state carries over.
        java.lang.reflect.Field f = Class.forName("my.altetia.altetia.activity.ShareActivity$ChatPull").getDeclaredField("running");
        f.setAccessible(true);
        f.set(null, false);
    }

    private boolean waitFor(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!host.texts().contains(text) && System.currentTimeMillis() < end) host.settle(500);
        return host.texts().contains(text);
    }

    // Walks the whole view tree and counts views with the id that are shown. isShown also requires
    // every ancestor to be visible, so hidden bubbles are not counted.
    private int shown(View v, int id) {
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    private int shown(String id) {
        // The id is looked up by name at run time; a name with no resource gives 0, which normally
        // matches no view, so the count is 0.
        return shown(host.top().getWindow().getDecorView(), host.top().getResources().getIdentifier(id, "id", host.top().getPackageName()));
    }

    private void openAsGuest() {
        host.launch("hotel");
        host.tap("activity_home_chat_ly");
        assertTrue(host.texts().contains("Continue as guest"));
        host.tap("Continue as guest");
        assertEquals("ChatActivity", top());
        assertTrue(host.texts().contains("Welcome! How can we help you today?"));
    }

    private void send(String text) {
        host.type("chat_input_msg", text);
        host.tap("chat_send_msg");
    }

    @Test
    public void guestSendsTextAndTheReplyIsPushed() {
        openAsGuest();
        send("I need a towel");
        assertTrue(host.texts().contains("I need a towel"));
        assertTrue(waitFor("Housekeeping will bring it within 15 minutes.", 15000));
        assertTrue(host.texts().contains("Enjoying the app?"));
    }

    @Test
    public void blankTextIsNotSent() {
        openAsGuest();
        send("   ");
        host.settle(3000);
        // A total of 1 is the welcome message alone, so the blank text added no bubble.
        assertEquals(1, shown("chat_left_msg_text_view") + shown("chat_right_msg_text_view"));
        assertFalse(host.texts().contains("Thank you, a member of our team will reply shortly."));
    }

    @Test
    public void offlineKeepsTheDraft() {
        openAsGuest();
        // Both the network list and the active network info are cleared so the app's connectivity
        // check finds no connection.
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send("Late check-out please");
        assertTrue(host.seen.toString().contains("No internet found"));
        // The unsent text must be kept under savedUnsendChat in the altetia_chat preferences.
        assertEquals("Late check-out please", host.top().getSharedPreferences("altetia_chat", Context.MODE_PRIVATE).getString("savedUnsendChat", ""));
        assertEquals(1, shown("chat_left_msg_text_view") + shown("chat_right_msg_text_view"));
    }

    @Test
    public void photoFromTheGalleryIsSentToTheChat() {
        MediaStoreHost.install();
        openAsGuest();
        host.tap("btn_attach");
        host.tap("btn_pick_photo");
        assertEquals("GalleryActivity", top());
        host.tap("card_view_background");
        // Tapping the photo may open the display screen at once or leave the gallery open with its
        // action button; both paths are accepted.
        if (top().equals("GalleryActivity")) host.tap("btn_action_gallery");
        assertEquals("DisplayPhotoActivity", top());
        send("Our view");
        assertEquals("ChatActivity", top());
        assertTrue(waitFor("Thank you, a member of our team will reply shortly.", 15000));
        assertEquals(1, shown("right_chat_img"));
    }

    @Test
    public void photoFromTheCameraIsSentToTheChat() {
        openAsGuest();
        host.tap("btn_attach");
        host.tap("btn_take_photo");
        assertEquals("CameraActivity", top());
        // The capture works through the CameraHost shadows named in @Config, which write a JPEG
        // and report it saved.
        host.tap("btn_capture_photo");
        assertEquals("DisplayPhotoActivity", top());
        send("Room view");
        assertEquals("ChatActivity", top());
        assertTrue(waitFor("Thank you, a member of our team will reply shortly.", 15000));
        assertEquals(1, shown("right_chat_img"));
    }

    @Test
    public void orderLinkOpensTheOrderDetails() {
        host.launch("hotel");
        host.tap("In-Room Dining");
        host.tap("Breakfast");
        host.tap("Pancakes");
        host.tap("Add to cart");
        host.tap("altetia");
        host.tap("View cart");
        placeOrderAndGoHome();
        host.tap("activity_home_chat_ly");
        assertEquals(host.texts(), "ChatActivity", top());
        // The id comes from the first recorded order, so the link text matches the order just
        // placed.
        String id = BackendServer.records("order").get(0).get("id").getAsString();
        host.tap("Your order #" + id + " has been received. View order");
        assertEquals("ChatLinkActivity", top());
        assertTrue(host.texts(), host.texts().contains("Order #" + id));
        assertTrue(host.texts(), host.texts().contains("Pancakes"));
    }

    /** Waits until the chat socket is open and is another than the given one. */
    private boolean socketOpen(Object not, long ms) {
        long end = System.currentTimeMillis() + ms;
        while ((WSChat.webSocketChat == not || !WSChat.isChatWebSocketOpen()) && System.currentTimeMillis() < end) host.settle(500);
        return WSChat.webSocketChat != not && WSChat.isChatWebSocketOpen();
    }

    @Test
    public void chatSocketComesBackAfterItDrops() {
        openAsGuest();
        assertTrue(socketOpen(null, 10000));
        Object first = WSChat.webSocketChat;
        // A positive count shows that at least one socket was really closed. The app then gets up
        // to 30 seconds to open a new one.
        assertTrue(BackendServer.dropChats() > 0);
        assertTrue(socketOpen(first, 30000));
        send("I need a towel");
        assertTrue(waitFor("Housekeeping will bring it within 15 minutes.", 15000));
    }

    @Test
    public void chosenLanguageTranslatesTheStaffReply() {
        openAsGuest();
        send("Can I have another pillow?");
        assertTrue(waitFor("Housekeeping will bring it within 15 minutes.", 15000));
        host.tap("Later");
        host.tap("action_translate");
        host.tap("Bahasa Melayu");
        host.settle(3000);
        assertTrue(host.texts().contains("Pengemasan akan menghantarnya dalam masa 15 minit."));
        host.tap("See translation");
        assertTrue(host.texts().contains("Translated"));
    }

    @Test
    public void noChatLanguageAvailable() {
        // An empty chat_languages array leaves the translate action with nothing to offer.
        BackendServer.data().add("chat_languages", new JsonArray());
        openAsGuest();
        host.tap("action_translate");
        assertTrue(host.seen.toString().contains("No chat language available"));
    }

    @Test
    public void socialLinkIsReportedAndOpens() {
        openAsGuest();
        host.tap("img_tripadvisor");
        assertEquals("HelpActivity", top());
        // The tap must reach the back end as a usage record naming the link.
        assertTrue(BackendServer.records("usage").toString().contains("tripadvisor"));
    }

    private String badge() {
        View v = host.find("chat_unread_count_home");
        return v == null ? "" : ((android.widget.TextView) v).getText().toString().trim();
    }

    @Test
    public void replyWhileAwayShowsAsUnread() {
        // A 4000 ms reply delay makes the reply arrive after the guest has gone back home. The
        // badge starts empty and must become 1.
        BackendServer.data().getAsJsonObject("chat").addProperty("reply_after_ms", 4000);
        openAsGuest();
        send("Is the pool open?");
        host.tap("Later");
        host.back();
        assertEquals("HomeActivity", top());
        assertEquals("", badge());
        long end = System.currentTimeMillis() + 30000;
        while (badge().isEmpty() && System.currentTimeMillis() < end) host.settle(1000);
        assertEquals("1", badge());
        host.tap("activity_home_chat_ly");
        assertTrue(host.texts().contains("Thank you, a member of our team will reply shortly."));
    }

    private void openTourismChat() {
        // The tourism login needs a country chosen before submit; only then does the home chat
        // entry lead to TouriezChatActivity.
        host.launch("tourism");
        host.tap("Facebook");
        host.tap("touriez_login_form_country");
        host.tap("Singapore");
        host.tap("touriez_login_form_submit");
        host.tap("activity_home_chat_ly");
        assertEquals("TouriezChatActivity", top());
        assertTrue(host.texts().contains("Welcome! How can we help you today?"));
    }

    @Test
    public void tourismChatSendsAndReceivesByPolling() {
        openTourismChat();
        send("Is there a shuttle to the airport from Georgetown?");
        send("I need a towel");
        // This chat receives by polling, so the wait is longer than the socket chat's 15 seconds.
        assertTrue(waitFor("Housekeeping will bring it within 15 minutes.", 30000));
        assertTrue(host.texts(), host.texts().contains("Is there a shuttle to the airport from Georgetown?") && host.texts().contains("I need a towel"));
        host.tap("chat_change_lang");
        host.tap("Bahasa Melayu");
        assertTrue(host.texts(), host.texts().contains("Concierge kami boleh menempah teksi."));
    }

    @Test
    public void tourismBookingLinkOpensItsDetails() {
        openTourismChat();
        // The booking link is already in the chat when it opens; nothing needs to be sent first.
        host.tap("Your tour booking #501 is confirmed. View booking");
        assertEquals("TouriezChatLinkActivity", top());
        assertTrue(host.texts(), host.texts().contains("order #501"));
        assertTrue(host.texts(), host.texts().contains("Langkawi island hopping"));
    }
}
