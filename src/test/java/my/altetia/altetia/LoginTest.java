/*
 * Drives the app's room-login paths through host (launch, tap, type, scan), then checks three
 * things: the top activity, the login data held by the Core singleton, and the requests the
 * backend recorded under "login". Some tests set the "altetia.server" system property to make the
 * app reach a server that answers differently. The @After method clears it, so each test starts
 * from the default.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import my.altetia.altetia.activity.InstructionSlideShowActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.LoginDataModel;
import standin.server.BackendServer;

/** Room login (QR, room number, PMS, master QR), Wi-Fi landing page, off-site welcome, language. */
public class LoginTest extends AppTest {
    /**
     * Without this, a property set by one test would change which server the next test's app talks
     * to.
     */
    @After
    public void onSite() { System.clearProperty("altetia.server"); }

    /**
     * Compares by simple class name, so tests can check screens without importing each activity
     * class.
     */
    private String top() { return host.top().getClass().getSimpleName(); }

    /**
     * The flag on this model is what the tests treat as logged in; tests that expect a refusal
     * assert it is still false.
     */
    private LoginDataModel login() { return Core.getInstance().getDataHolder().getLoginData(); }

    /**
     * The common route to the login sheet: open the app, go to the altetia screen, tap "Tap to
     * validate", then pick the login option.
     */
    private void loginSheet(String option) {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Tap to validate");
        host.tap(option);
    }

    /**
     * A room QR logs in and keeps the scanned code, and guest pages that need a login, here the
     * bill, then show their data.
     */
    @Test
    public void qrStickerLogsInTheRoom() {
        loginSheet("QR code");
        assertEquals("BarcodeScannerAltetia", top());
        host.scan("SBH-101-7F3A");
        assertEquals("HomeActivity", top());
        assertTrue(login().isFlag());
        assertEquals("SBH-101-7F3A", login().getQrCode());
        host.tap("Guest Information");
        host.tap("My Bill");
        assertTrue(host.texts(), host.texts().contains("Minibar") && host.texts().contains("445.00"));
    }

    /**
     * A scanned web address opens the page in HelpActivity, with the text passed in the QR_URL
     * extra, and no login request is sent.
     */
    @Test
    public void scannedWebAddressOpensThePage() {
        loginSheet("QR code");
        host.scan("https://www.example.com/offer");
        assertEquals("HelpActivity", top());
        assertEquals("https://www.example.com/offer", host.top().getIntent().getStringExtra("QR_URL"));
        assertTrue(BackendServer.records("login").isEmpty());
    }

    /**
     * With the default server the room sheet also asks for a first name, and the request goes to
     * the PMS login path.
     */
    @Test
    public void pmsLoginShowsTheRoomAtCheckOut() {
        loginSheet("Room number");
        host.type("bottomsheetdialog_edit_editTxt", "101");
        host.type("bottomsheetdialog_edit_first_name", "Aisha");
        host.tap("btn_ok");
        // Index 0 is the first login request the backend recorded.
        assertEquals("/gLPms", BackendServer.records("login").get(0).get("path").getAsString());
        assertTrue(login().isFlag());
        host.tap("Guest Information");
        host.tap("Express Check-out");
        assertTrue(host.texts(), host.texts().contains("Standin Bay Hotel") && host.texts().contains("101"));
    }

    /**
     * With this server the sheet needs only a room number, and the request goes to the room login
     * path instead.
     */
    @Test
    public void roomNumberLogin() {
        System.setProperty("altetia.server", "127.0.0.4");
        loginSheet("Room number");
        host.type("bottomsheetdialog_edit_editTxt", "102");
        host.tap("btn_ok");
        assertEquals("/gLRoom", BackendServer.records("login").get(0).get("path").getAsString());
        assertTrue(login().isFlag());
        assertEquals("102", login().getRoomNo());
        // Passes when no dialog is open or the open one no longer shows Submit, meaning the sheet
        // has closed.
        assertTrue(host.dialog() == null || !host.texts().contains("Submit"));
    }

    /**
     * A size of exactly 1 shows the refused room was sent once and not retried; the refusal
     * message shows and the flag stays unset.
     */
    @Test
    public void wrongRoomIsRefused() {
        System.setProperty("altetia.server", "127.0.0.4");
        loginSheet("Room number");
        host.type("bottomsheetdialog_edit_editTxt", "999");
        host.tap("btn_ok");
        assertEquals(1, BackendServer.records("login").size());
        assertTrue(host.texts(), host.texts().contains("Invalid room number"));
        assertFalse(login().isFlag());
    }

    /**
     * On the default server, the same "101" without a first name is rejected on the phone before
     * any request is made.
     */
    @Test
    public void emptyFieldPostsNothing() {
        loginSheet("Room number");
        host.type("bottomsheetdialog_edit_editTxt", "101");
        host.tap("btn_ok");
        assertTrue(host.texts(), host.texts().contains("Please fill in the empty field"));
        assertTrue(BackendServer.records("login").isEmpty());
        assertFalse(login().isFlag());
    }

    /**
     * A master QR asks for confirmation first; the master request is the second login record,
     * which shows one login request came before it.
     */
    @Test
    public void masterQrSwitchesToHotelMode() {
        loginSheet("QR code");
        host.scan("SBH-MASTER-1");
        assertTrue(host.texts(), host.texts().contains("Switch this phone to hotel mode?"));
        host.tap("Confirm");
        assertEquals("/hotelMasterQr/SBH-MASTER-1", BackendServer.records("login").get(1).get("path").getAsString());
        assertEquals("HomeActivity", top());
        // After confirming, no dialog remains open.
        assertTrue(host.dialog() == null);
    }

    /**
     * With this server the app opens on a Wi-Fi landing page; its terms open in HelpActivity, and
     * Connect leads to the home timeline.
     */
    @Test
    public void wifiLandingPageConnects() {
        System.setProperty("altetia.server", "127.0.0.3");
        host.launch("hotel");
        assertEquals("LandingPageActivity", top());
        assertTrue(host.texts(), host.texts().contains("Welcome to Standin Bay Hotel"));
        host.tap("Terms of use");
        assertEquals("HelpActivity", top());
        host.back();
        host.tap("Connect");
        assertEquals("HomeActivity", top());
        assertTrue(host.texts(), host.texts().contains("In-Room Dining"));
    }

    /**
     * Off site, the app shows the hotel welcome over the slideshow.
     */
    @Test
    public void offSiteWelcomeSnapsTheRoomSticker() {
        System.setProperty("altetia.server", "127.0.0.2");
        host.launch("hotel");
        assertEquals("InstructionHotelActivity", top());
        // The activity one below the top of host.stack is the slideshow, which has four slides
        // loaded underneath the welcome screen.
        InstructionSlideShowActivity slides = (InstructionSlideShowActivity) host.stack.get(host.stack.size() - 2).get();
        assertEquals(4, slides.imgFL.size());
        // Snap me opens the scanner; after a successful room scan, control returns to the
        // slideshow with a success toast.
        host.tap("inst_hotel_snap_me");
        assertEquals("BarcodeScannerAltetia", top());
        host.scan("SBH-101-7F3A");
        assertEquals("InstructionSlideShowActivity", top());
        assertEquals("Login successful", host.toast());
        assertTrue(login().isFlag());
    }

    /** The slideshow's own Snap me: the login's answer shows there, here a checked-out room's refusal. */
    @Test
    public void slideshowSnapMeShowsTheLoginMessage() {
        System.setProperty("altetia.server", "127.0.0.2");
        host.launch("hotel");
        host.tap("inst_hotel_got_it");
        host.tap("inst_snapme");
        host.scan("SBH-103-2D4E");
        assertEquals("InstructionSlideShowActivity", top());
        // This checks host.seen rather than the current screen texts for the refusal.
        assertTrue(host.seen.toString(), host.seen.toString().contains("Please contact the front desk for assistance."));
        assertFalse(login().isFlag());
    }

    /**
     * The language list offers English and Malay; choosing Malay keeps HomeActivity and reloads
     * the timeline with Malay titles.
     */
    @Test
    public void languageSwitchReloadsTheTimeline() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Language");
        assertTrue(host.texts(), host.texts().contains("English") && host.texts().contains("Bahasa Melayu"));
        host.tap("Bahasa Melayu");
        assertEquals("HomeActivity", top());
        assertTrue(host.texts(), host.texts().contains("Santapan Dalam Bilik") && host.texts().contains("Maklumat Tetamu"));
    }
}
