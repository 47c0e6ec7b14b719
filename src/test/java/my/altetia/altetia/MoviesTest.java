package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.activity.MovieDetailActivity;
import standin.server.BackendServer;
import standin.tv.StandinTv;

/** Movies: list, buffet, detail and terms; trailer, ad and movie on the phone, DRM refused, play on the TV. */
public class MoviesTest extends AppTest {
    /** Lets the app run (the clock with it) until the screen shows text, at most ms. */
    boolean waitFor(String text, long ms) {
        // The limit is wall-clock time, while each settle lets the app and its clock advance 300
        // ms.
        long end = System.currentTimeMillis() + ms;
        // The text is checked before settling, so text already on screen returns true at once.
        while (!host.texts().contains(text)) {
            if (System.currentTimeMillis() > end) return false;
            host.settle(300);
        }
        return true;
    }

    /**
     * Taps each label in the order given and returns the top activity; callers cast it to
     * MovieDetailActivity when the path ends on a movie.
     */
    android.app.Activity open(String... path) {
        host.launch("hotel");
        host.tap("Movies");
        for (String p : path) host.tap(p);
        return host.top();
    }

    /** Play, skip the sign-in, log in with room and first name, then answer "watch on TV?". */
    void play(boolean onTv) {
        host.tap("Play");
        host.tap("Skip");
        roomLogin("101", "Aisha");
        assertTrue(host.texts(), host.texts().contains("Continue watching on your room TV?"));
        // The longer settle lets the chosen path, phone or TV, start before the test goes on.
        host.tap(onTv ? "Yes" : "No", 1500);
    }

    /**
     * Keeps the order in which the backend recorded the playback events.
     */
    List<String> events() {
        List<String> out = new ArrayList<>();
        for (JsonObject b : BackendServer.records("playback")) out.add(b.get("event").getAsString());
        return out;
    }

    @After
    public void endProcess() { host.endProcess(); }

    @Test
    public void listDetailAndTerms() {
        host.launch("hotel");
        host.tap("Movies");
        host.tap("Complimentary");
        assertTrue(host.texts(), host.texts().contains("Ocean Deep") && host.texts().contains("City Lights"));
        host.tap("Ocean Deep");
        String t = host.texts();
        assertTrue(t, t.contains("Mira Holt") && t.contains("Documentary") && t.contains("A diver follows a whale across three oceans."));
        // The star rating view holds five children.
        assertEquals(5, ((android.view.ViewGroup) host.find("activity_movie_detail_star")).getChildCount());
        host.tap("activity_movie_detail_disclaimer");
        assertEquals("TermOfServiceActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), host.texts().contains("Movies are for viewing in your room only."));
    }

    /**
     * An empty category still opens the list screen, which eventually shows "No data found".
     */
    @Test
    public void noMovies() {
        open("Pay per view");
        host.tap("Classics", 300);
        assertEquals("MovieListActivity", host.top().getClass().getSimpleName());
        assertTrue(host.texts(), waitFor("No data found", 5000));
    }

    /**
     * The pass screen lists both durations with prices, the time left, and a grid of two movies.
     */
    @Test
    public void buffetShowsOptionsMoviesAndTimeLeft() {
        open("Pay per view", "Weekend Movie Pass");
        String t = host.texts();
        assertEquals("MovieBuffetActivity", host.top().getClass().getSimpleName());
        assertTrue(t, t.contains("24 hours(MYR 30.00)") && t.contains("48 hours(MYR 45.00)"));
        assertTrue(t, t.contains("Expires in 2 Days"));
        assertEquals(2, ((android.widget.AdapterView<?>) host.find("activity_movie_buffet_list_grid")).getCount());
    }

    /**
     * A trailer plays at once: no ad is fetched and no licence is requested.
     */
    @Test
    public void trailerPlaysWithoutDrmOrAd() {
        MovieDetailActivity a = (MovieDetailActivity) open("Complimentary", "Ocean Deep");
        host.tap("Trailer", 1500);
        assertTrue(a.getPlayer() != null && a.getPlayer().isPlaying());
        assertTrue(BackendServer.records("ads").isEmpty() && BackendServer.records("licence").isEmpty());
    }

    /**
     * Without skipping, the ad runs to its end, then the movie plays through and the rating prompt
     * appears.
     */
    @Test
    public void adThenMovieOnThePhoneThenRateMe() {
        MovieDetailActivity a = (MovieDetailActivity) open("Complimentary", "Ocean Deep");
        play(false);
        assertTrue(host.texts(), waitFor("You can skip the ad in", 5000));
        assertTrue(host.texts(), waitFor("Enjoying the app?", 60000));
        // The movie reports its status, start and stop, in that order.
        assertEquals("[playingStatus, playing, stopped]", events().toString());
        // The second ads record is the report of the ad just shown, where skip 0 means it was
        // watched to the end.
        JsonObject watched = BackendServer.records("ads").get(1);
        assertEquals(0, watched.get("skip").getAsInt());
        assertFalse(a.getPlayer() != null && a.getPlayer().isPlaying());
    }

    @Test
    public void adSkippedAfterItsSeconds() {
        MovieDetailActivity a = (MovieDetailActivity) open("Complimentary", "Ocean Deep");
        play(false);
        assertTrue(host.texts(), waitFor("You can skip the ad in", 5000));
        // A tap during the countdown is ignored, so the ad is still on after it.
        host.tap("ads_skip_ly", 500);
        assertTrue("no skip before its seconds", a.getPlayer().getAds());
        assertTrue(host.texts(), waitFor("Skip ad", 10000));
        // Once the button reads "Skip ad", a tap ends the ad, reports skip 1, and moves the player
        // on to the movie.
        host.tap("ads_skip_ly", 1500);
        assertEquals(1, BackendServer.records("ads").get(1).get("skip").getAsInt());
        assertFalse(a.getPlayer().getAds());
        assertTrue(a.getPlayer().isPlaying() || a.getPlayer().isPreparing());
    }

    /**
     * The protected movie requests a licence once after the ad; the refusal shows "Movie cannot be
     * played".
     */
    @Test
    public void protectedMovieIsRefusedItsLicence() {
        open("Pay per view", "New releases", "Storm Front");
        play(false);
        assertTrue(host.texts(), waitFor("Skip ad", 15000));
        host.tap("ads_skip_ly", 1500);
        assertTrue(host.texts(), waitFor("Movie cannot be played", 10000));
        assertEquals(1, BackendServer.records("licence").size());
        assertTrue(BackendServer.records("licence").get(0).get("drm_message").getAsString().startsWith("eyJ"));
    }

    @Test
    public void aMovieOnTheRoomTv() {
        StandinTv.install();
        open("Complimentary", "Ocean Deep");
        play(true);
        pairTv("4821", 20000);
        host.settle(3000);
        assertTrue(StandinTv.connected());
        assertEquals("[video movie.mp4 6142]", StandinTv.played.toString());
    }
}
