/*
 * Signs in and out with the Facebook and Google buttons. The outcome is read from the app's
 * "altetia_fb" and "altetia_go" shared preferences and from the "social" records on BackendServer.
 * fbProfile() reports whether the Facebook preferences still hold an "id" key, which is present
 * after sign-in and gone after sign-out.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;

import standin.server.BackendServer;

/** Social sign-in and sign-out through the Facebook and Google sign-in stand-ins. */
public class SocialTest extends AppTest {

    private boolean fbProfile() {
        return host.app.getSharedPreferences("altetia_fb", Context.MODE_PRIVATE).contains("id");
    }

    @Test
    public void hotelFacebookSignInPostsProfileAndSignOutClearsIt() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Sign in");
        host.tap("Facebook");
        assertTrue(fbProfile());
        assertEquals(1, BackendServer.records("social").size());
        assertTrue(BackendServer.records("social").get(0).toString().contains("alex.tester@example.com"));
        host.tap("altetia");
        host.tap("Sign out");
        assertTrue(host.texts().toLowerCase().contains("are you sure you want to sign out"));
        host.tap("Yes");
        assertFalse(fbProfile());
    }

    @Test
    public void hotelGoogleSignInSavesAndPostsProfileAndSignOutClearsIt() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Sign in");
        host.tap("Google");
        // host.answer(true) accepts the Google sign-in screen, the same as the google:ok step.
        host.answer(true);
        SharedPreferences go = host.app.getSharedPreferences("altetia_go", Context.MODE_PRIVATE);
        assertEquals("female", go.getString("gender", null));
        assertEquals("Alex", go.getString("givenName", null));
        // The posted profile carries the email, birthday and family name; the saved preferences
        // carry gender and given name.
        String posted = BackendServer.records("social").get(0).toString();
        assertTrue(posted, posted.contains("alex.tester@example.com") && posted.contains("1990-07-24") && posted.contains("Tester"));
        host.tap("altetia");
        host.tap("Sign out");
        host.tap("Yes");
        assertFalse(go.contains("gender"));
        // Sign-out also clears the Google sign-in account, so GoogleSignIn has no last signed-in
        // account.
        assertNull(GoogleSignIn.getLastSignedInAccount(host.app));
    }

    @Test
    public void googleSignInBackedOutLeavesNoProfile() {
        host.launch("tourism");
        host.tap("Google");
        assertEquals("GoActivity", host.top().getClass().getSimpleName());
        // Cancelling the Google screen returns to the tourism home without saving any profile key.
        host.answer(false);
        assertEquals("TouriezHomeActivity", host.top().getClass().getSimpleName());
        assertFalse(host.app.getSharedPreferences("altetia_go", Context.MODE_PRIVATE).contains("gender"));
    }
}
