/*
 * Drives the guest-information flow through the app host. Each test launches the hotel app and
 * logs in with a room and first name, then checks the bill screen or the express check-out dialogs
 * against the texts expected for room 101 (a folio with charges) and room 102 (no folio).
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Guest information: the bill and express check-out, after the PMS login (room and first name). */
public class BillsTest extends AppTest {
    /**
     * Launching, opening Guest Information and passing the login sheet must end on
     * MenuLevelOneActivity, so a later failure points at the bill or check-out step and not at the
     * login.
     */
    void guestInfo(String room, String firstName) {
        host.launch("hotel");
        host.tap("Guest Information");
        roomLogin(room, firstName);
        assertEquals("MenuLevelOneActivity", host.top().getClass().getSimpleName());
    }

    @Test
    public void billListsFolioAndTotal() {
        guestInfo("101", "Aisha");
        host.tap("My Bill");
        String t = host.texts();
        assertEquals("BillsActivity", host.top().getClass().getSimpleName());
        // The room charge of 420.00 plus the minibar's 25.00 gives the 445.00 total asserted next.
        assertTrue(t, t.contains("Room charge") && t.contains("420.00") && t.contains("Minibar") && t.contains("25.00"));
        assertTrue(t, t.contains("Total: MYR 445.00"));
    }

    @Test
    public void guestWithNoBill() {
        // Ben in room 102 passes the login but has no bill, so only the error text is expected.
        guestInfo("102", "Ben");
        host.tap("My Bill");
        assertTrue(host.texts(), host.texts().contains("Unable to locate your bill information, please contact front office"));
    }

    @Test
    public void expressCheckOutThenHome() {
        guestInfo("101", "Aisha");
        host.tap("Express Check-out");
        assertTrue(host.texts(), host.texts().contains("Standin Bay Hotel\nRoom 101") && host.texts().contains("Are you sure you want to express check out?"));
        host.tap("Yes");
        assertTrue(host.texts(), host.texts().contains("Successfully checked out") && host.texts().contains("Thank you for staying with us"));
        host.tap("OK");
        assertEquals("HomeActivity", host.top().getClass().getSimpleName());
        host.tap("Guest Information");
        // Once checked out, Guest Information shows the login options again instead of reopening
        // the menu.
        assertTrue("a checked-out guest logs in again: " + host.texts(), host.texts().contains("Please select the options below to proceed"));
    }

    @Test
    public void secondCheckOutIsRefused() {
        guestInfo("101", "Aisha");
        host.tap("Express Check-out");
        host.tap("Yes");
        // Back closes the success dialog without OK, so the menu stays on top and the second
        // check-out of the same room must get the error dialog.
        host.back();
        assertEquals("MenuLevelOneActivity", host.top().getClass().getSimpleName());
        host.tap("Express Check-out");
        host.tap("Yes");
        String t = host.texts();
        assertTrue(t, t.contains("Oops!") && t.contains("Please contact the front desk for assistance."));
    }
}
