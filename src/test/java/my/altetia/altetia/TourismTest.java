package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.time.Duration;

import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.WSCastService;
import standin.server.BackendServer;
import standin.tv.StandinTv;

/** The tourism side, from TouriezSplash. */
public class TourismTest extends AppTest {

    /**
     * Gives the simple class name of the activity on top, which the tests compare with screen
     * names such as TouriezHomeActivity.
     */
    private String top() { return host.top().getClass().getSimpleName(); }

    @Test
    public void noSessionAsksForProfileAndSocialLoginGivesSession() {
        host.launch("tourism");
        assertEquals("TouriezHomeActivity", top());
        assertTrue(host.texts().contains("Sign in with"));
        host.tap("Facebook");
        assertTrue(host.texts().contains("alex.tester@example.com"));
        host.tap("touriez_login_form_submit");
        // Submitting before a country is chosen must not create a session; only the second submit,
        // after Singapore is picked, yields one starting with ts-.
        assertEquals(null, Core.getInstance(true).getDataHolder().getSession());
        host.tap("touriez_login_form_country");
        host.tap("Singapore");
        host.tap("touriez_login_form_submit");
        String session = Core.getInstance(true).getDataHolder().getSession();
        assertTrue(session != null && session.startsWith("ts-"));
        // The first tour_profile record stored on the server must hold the social login's e-mail,
        // which shows that the profile was sent.
        assertTrue(BackendServer.records("tour_profile").get(0).toString().contains("alex.tester@example.com"));
    }

    @Test
    public void contentDetailsAndPromotions() {
        host.launch("tourism");
        host.tap("Skip");
        host.tap("Explore States");
        host.tap("Penang");
        host.tap("Kek Lok Si Temple");
        assertEquals("TouriezDetailsActivity", top());
        assertTrue(host.texts().contains("The largest Buddhist temple in Malaysia."));
        // Three backs leave the details, the Penang list and the state list, which returns to the
        // home screen where the promotion is shown.
        host.back(); host.back(); host.back();
        host.tap("Lantern Festival");
        assertEquals("TouriezPromoImageActivity", top());
        assertTrue(host.texts().contains("Lanterns light up George Town this weekend."));
    }

    @Test
    public void overlaySurveyAndHelp() {
        host.launch("tourism");
        host.tap("Skip");
        // Tapping altetia opens the overlay whose icon labels lead to help, surveys and QR login.
        host.tap("altetia");
        host.tap("faq_icon_label");
        assertEquals("TouriezHelpActivity", top());
        host.back();
        host.tap("altetia");
        host.tap("survey_icon_label");
        assertEquals("TouriezSurveysActivity", top());
        host.tap("purchase_bar_button");
        assertEquals("TourizeSurveyConfirmActivity", top());
        // Confirming through the purchase bar must store exactly one survey record on the server.
        assertEquals(1, BackendServer.records("survey").size());
    }

    @Test
    public void switchingSidesAndQrLogin() {
        host.launch("tourism");
        host.tap("Skip");
        // The bottom right and left buttons switch between the hotel side (HomeActivity) and the
        // tourism side.
        host.tap("main_bottom_right_btn");
        assertEquals("HomeActivity", top());
        host.tap("main_bottom_left_btn");
        assertEquals("TouriezHomeActivity", top());
        host.tap("altetia");
        host.tap("qr_icon_label");
        assertEquals("BarcodeScannerAltetia", top());
        // Scanning a room code from the tourism side logs in, which sets the flag on the login
        // data.
        host.scan("SBH-101-7F3A");
        assertEquals("TouriezHomeActivity", top());
        assertTrue(Core.getInstance(true).getDataHolder().getLoginData().isFlag());
    }

    @Test
    public void qrLoginAndTvPairingWithoutTheHotelSide() {
        StandinTv.install();
        host.launch("tourism");
        host.tap("Skip");
        host.tap("altetia");
        host.tap("qr_icon_label");
        host.scan("SBH-102-91BC");
        host.tap("media_cast_icon");
        // pairTv, inherited from AppTest, enters the TV's pairing code, after which both the TV
        // stub and WSCastService must report a connection.
        pairTv("5932", 4000);
        assertTrue(StandinTv.connected() && WSCastService.isConnectedToTV);
        host.tap("media_cast_icon");
        // Tapping cast again while paired asks whether to unpair, and the screen texts serve as
        // the failure message.
        assertTrue(host.texts(), host.texts().contains("Unpair from the TV now?"));
        host.tap("Yes", 3000);
        assertFalse(StandinTv.connected() || WSCastService.isConnectedToTV);
        host.endProcess();
    }

    @Test
    public void noConnectionShowsTextAndRetriesWhenNetworkReturns() {
        // With the server down, the app stays on the splash and shows the offline text.
        BackendServer.stop();
        host.launch("tourism");
        assertEquals("TouriezSplash", top());
        assertTrue(host.texts().contains("No internet connection!"));
        BackendServer.start();
        // Main-looper time is advanced by 6 s, and then a connectivity change broadcast makes the
        // splash retry against the running server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        host.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        host.settle();
        assertEquals("TouriezHomeActivity", top());
        assertFalse(host.texts().contains("No internet connection!"));
    }

    /** A tour area with one sub-area before its small items: the sub-area and the items show, and an item opens. */
    @Test
    public void oddStatesBeforeSmallItems() {
        JsonArray states = new JsonArray();
        states.add("t-sabah");
        // Penang's node gets a states list with the single entry t-sabah, so its menu holds a
        // sub-area, shown as Sabah, before its own items.
        BackendServer.data().getAsJsonObject("t_nodes").getAsJsonObject("t-penang").add("states", states);
        host.launch("tourism");
        host.tap("Skip");
        host.tap("Explore States");
        host.tap("Penang");
        // A node with sub-areas opens the level-one menu rather than details, while its own item
        // George Town still opens details.
        assertEquals("TouriezMenuLevelOneActivity", top());
        assertTrue(host.texts(), host.texts().contains("Sabah"));
        host.tap("George Town");
        assertEquals("TouriezDetailsActivity", top());
    }
}
