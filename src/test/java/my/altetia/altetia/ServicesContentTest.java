/*
 * Walks the hotel-side information and promotion screens by tapping their visible texts. Each test
 * checks both what the screen shows and what reached the back end, read from BackendServer.records
 * by kind ("numbers", "survey", "usage"). When has() fails, its message names the missing text
 * together with the whole screen text, so a failure shows what was actually displayed.
 */
package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;

import standin.server.BackendServer;

/** Hotel services: useful numbers, the guest survey, promotions and content, FAQ. */
public class ServicesContentTest extends AppTest {
    String top() { return host.top().getClass().getSimpleName(); }

    void has(String... parts) {
        String t = host.texts();
        for (String p : parts) assertTrue(p + " not in: " + t, t.contains(p));
    }

    @Test
    public void usefulNumberReportedThenDialed() {
        host.launch("hotel");
        host.tap("Hotel Information");
        host.tap("Useful Numbers");
        assertEquals("UsefulNumbersDetailActivity", top());
        has("Front Desk", "+60 3 1234 5000", "Taxi Counter", "24h Clinic");
        // Tapping a number only asks for confirmation, yet the "numbers" record already exists
        // before OK; it holds the entry's key, not the phone number.
        host.tap("Taxi Counter");
        has("Call Taxi Counter?");
        assertEquals("n-taxi", BackendServer.records("numbers").get(0).get("number").getAsString());
        host.tap("OK");
        // host.outside collects intents sent outside the app; the last one is the dial intent,
        // whose tel: URI keeps the number's spaces.
        Intent dial = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60 3 1234 5010", dial.getDataString());
    }

    @Test
    public void surveyAnswersStored() {
        host.launch("hotel");
        host.tap("Hotel Information");
        host.tap("Guest Survey");
        host.tap("How was your stay?");
        assertEquals("SurveysActivity", top());
        has("1. how clean was your room?", "3. anything we could do better?", "Send");
        // Bars are addressed by position; the answers are posted as floats, so the 3f rating
        // appears as "3.0" in the record.
        host.rate(1, 4.5f);
        host.rate(2, 3f);
        // The free-text answer is found as the first text field, because it has no id.
        host.type("1", "More pillows please");
        host.tap("Send");
        assertEquals("SurveyConfirmActivity", top());
        has("Your survey has been sent", "Thank you for your feedback");
        String answers = BackendServer.records("survey").get(0).toString();
        assertTrue(answers, answers.contains("4.5") && answers.contains("3.0") && answers.contains("More pillows please"));
        host.tap("OK");
        // OK on the confirmation returns to the survey list, a MenuLevelTwoActivity.
        assertEquals("MenuLevelTwoActivity", top());
    }

    @Test
    public void promotionsAndContentShow() {
        host.launch("hotel");
        host.tap("Spa weekend");
        assertEquals("PromotionDetailActivity", top());
        has("Spa weekend", "20% off all treatments on Saturday and Sunday");
        host.back();
        host.tap("Hotel Information");
        host.tap("About the Hotel");
        host.tap("Infinity Pool");
        assertEquals("GenericDetailActivity", top());
        has("Level 30, open 7 am to 10 pm.", "Towels are provided at the pool deck.");
        host.back();
        host.tap("Happy hour");
        assertEquals("PromoImageActivity", top());
        has("MYR 30.00", "MYR 15.00", "Two for one at the lobby bar, 5 to 7 pm.", "Show this screen at the bar.");
        // The three backs leave the promo image and the two menu levels above it, returning to
        // where "Rooftop bar" is listed.
        host.back();
        host.back();
        host.back();
        host.tap("Rooftop bar");
        assertEquals("PromoVideoActivity", top());
        has("Rooftop bar", "Sunset views from level 32.");
        // The promo video screen reports a usage record keyed by the promotion.
        assertTrue(BackendServer.records("usage").toString(), BackendServer.records("usage").toString().contains("\"promo\":\"pa-rooftop\""));
    }

    @Test
    public void faqOpensInTheApp() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("FAQ");
        assertEquals("HelpActivity", top());
        // The FAQ is shown in the screen's WebView; only the path suffix is checked, since the
        // host part follows the server address.
        String url = shadowOf((WebView) host.top().findViewById(R.id.activity_help_webView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/api/page/faq"));
        // The FAQ report is the newest usage record, so the test reads the last entry rather than
        // the first.
        JsonObject report = BackendServer.records("usage").get(BackendServer.records("usage").size() - 1);
        assertEquals("faq", report.get("menu").getAsString());
    }
}
