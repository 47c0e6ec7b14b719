/*
 * Launches the app on each side, or from a link, and checks which activity ends on top and a few
 * texts that come from the back end's data. BackendServer.data() can be edited before launch so
 * the app receives altered data. onSite clears the "altetia.server" property after every test; the
 * off-site test sets it, and a leftover value would change later launches.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import standin.server.BackendServer;

/** The app starts from its launcher against the stand-in back end. */
public class StartTest extends AppTest {
    @After
    public void onSite() { System.clearProperty("altetia.server"); }

    @Test
    public void hotelStartShowsTheHotelHome() {
        host.launch("hotel");
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), host.texts().contains("In-Room Dining") && host.texts().contains("Breakfast in bed"));
    }

    /** A hotel colour in the short hex form (#FFF) falls back to the default colour instead of stopping the home screen. */
    @Test
    public void hotelStartWithShortHexColourShowsTheHotelHome() {
        // The hotel's bgcolor becomes a three-digit hex value before launch, so the home screen
        // must start with the default colour.
        BackendServer.data().getAsJsonObject("hotel").addProperty("bgcolor", "#FFF");
        host.launch("hotel");
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), host.texts().contains("In-Room Dining"));
    }

    @Test
    public void tourismStartShowsTheTourismHomeAndItsHotelTab() {
        host.launch("tourism");
        assertEquals("TouriezHomeActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), host.texts().contains("Explore States") && host.texts().contains("Lantern Festival"));
        host.tap("Hotel");
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), host.texts().contains("Room Requests"));
    }

    @Test
    public void bookingLinkWithALetteredReferenceStartsTheHotelHome() {
        // The booking reference holds letters as well as digits, and the link alone must still
        // reach the hotel home.
        host.link("https://localhost/?booking=BK501");
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void offSiteStartShowsTheInstructions() {
        System.setProperty("altetia.server", "127.0.0.2");
        host.launch("hotel");
        assertEquals("InstructionHotelActivity", host.top().getClass().getSimpleName());
        assertEquals("InstructionSlideShowActivity", host.stack.get(host.stack.size() - 2).get().getClass().getSimpleName());
    }
}
