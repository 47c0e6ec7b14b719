package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;

import org.junit.After;
import org.junit.Test;

import my.altetia.altetia.core.WSCastService;
import standin.server.BackendServer;
import standin.tv.StandinTv;

/** Push to TV: pairing with the room TV's code, then the TV fetches and plays the cast file. */
public class TvTest extends AppTest {
    /** Opens Cast to TV, taps the newest recent item (the video) and logs in with the room's QR code. */
    void castRecentAndLogIn() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Cast to TV");
        host.tap("push2tv_recent_recycler_imageView");
        host.tap("QR code");
        host.scan("SBH-101-7F3A");
    }

    @After
    public void endProcess() { host.endProcess(); }

    /** An empty pairing code is refused on the sheet; the room TV's code pairs, and the TV plays the video, a photo and a song. */
    @Test
    public void pairsAndCastsVideoPhotoAndSong() {
        StandinTv.install();
        MediaStoreHost.install();
        castRecentAndLogIn();
        host.tap("bottomsheetdialog_edit_btn1");
        assertTrue(host.texts(), host.texts().contains("The pairing code field cannot be empty"));
        assertFalse(StandinTv.connected());
        pairTv("4821", 20000);
        host.settle(4000);
        assertTrue(StandinTv.connected());
        assertEquals("[video party.mp4 48000]", StandinTv.played.toString());
        host.back();
        host.tap("Photos");
        host.tap("beach.jpg");
        host.back();
        host.tap("Music");
        host.tap("Song");
        host.tap("Morning Song");
        host.settle(3000);
        assertEquals(3, StandinTv.played.size());
        assertTrue(StandinTv.played.toString(), StandinTv.played.get(1).matches("show beach.jpg \\d+"));
        assertEquals("music song.mp3 32000", StandinTv.played.get(2));
        assertEquals("[close]", StandinTv.controls.toString());
        assertTrue(host.texts(), host.texts().contains("Now playing | Morning Song - The Testers"));
    }

    /** Two songs without album and artist tags are listed together: one untagged album and one untagged artist of 2 songs. */
    @Test
    public void untaggedSongsShareOneAlbum() throws Exception {
        MediaStoreHost.install();
        java.io.File music = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music");
        MediaStoreHost.add(MediaStoreHost.bytes(new java.io.File(music, "rain.mp3"), 1000), 2, "audio/mpeg", "Rain", null, null, 1000);
        MediaStoreHost.add(MediaStoreHost.bytes(new java.io.File(music, "wind.mp3"), 1000), 2, "audio/mpeg", "Wind", null, null, 1000);
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Cast to TV");
        host.tap("Music");
        host.tap("Album");
        assertTrue(host.texts(), host.texts().contains("| Song | 2 Songs | Sunrise | 1 Songs | 2 Songs 1 Albums | The Testers |"));
    }

    /** A finger drags a bar's thumb to a fraction of its width and lifts. */
    void drag(String bar, float fraction) {
        android.widget.SeekBar b = (android.widget.SeekBar) host.find(bar);
        float x0 = b.getPaddingLeft(), x = x0 + fraction * (b.getWidth() - x0 - b.getPaddingRight()), y = b.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.settle(2500);
    }

    /** The hamburger's remote bar pauses, seeks (bar, +30 s, -30 s), sets the volume and stops the TV, and shows the TV's position; the TV unpairing hides the bar. */
    @Test
    public void remoteBarControlsTheTv() throws Exception {
        StandinTv.install();
        MediaStoreHost.install();
        MediaStoreHost.add(MediaStoreHost.bytes(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/film.mp4"), 1600000), 3, "video/mp4", "film", null, null, 100000);
        castRecentAndLogIn();
        pairTv("4821", 3000);
        awaitTvPlay();
        assertEquals("[video film.mp4 1600000]", StandinTv.played.toString());
        host.tap("altetia", 3000);
        host.tap("pause", 3000);
        drag("activity_altetia_remote_seekBar", 0.5f);
        host.tap("forwardLittle", 2500);
        host.tap("backLittle", 2500);
        drag("activity_altetia_remote_volumeSeekBar", 0.3f);
        assertTrue(host.texts(), host.texts().contains("| 00:00:50 | 00:01:40"));
        host.tap("stop", 2500);
        assertEquals("[playPause, seekTo 50000, seekTo 80000, seekTo 50000, setVolume 30, stop]", StandinTv.controls.toString());
        StandinTv.off();
        host.settle(2000);
        assertTrue(host.seen.toString(), host.seen.toString().contains("Mobile unpaired tv"));
        assertTrue(host.find("activity_altetia_remote") == null);
        assertFalse(WSCastService.isConnectedToTV);
    }

    /** The remote bar's rewind and fast-forward on the room TV leave the bar open and send the TV nothing. */
    @Test
    public void remoteBarRewindAndFastForwardOnTheRoomTv() {
        StandinTv.install();
        MediaStoreHost.install();
        castRecentAndLogIn();
        pairTv("4821", 3000);
        awaitTvPlay();
        host.tap("altetia", 3000);
        String before = StandinTv.controls.toString();
        host.tap("rewind", 2500);
        host.tap("forward", 2500);
        assertEquals("AltetiaActivity", host.top().getClass().getSimpleName());
        assertEquals(before, StandinTv.controls.toString());
    }

    /** A hotel whose room TVs are smart TVs (hotel device 4): the movie goes through the Connect SDK device picker; the TV fetches it from the cache server. */
    @Test
    public void movieToASmartTvThroughThePicker() {
        BackendServer.data().getAsJsonObject("hotel").addProperty("hotel_device", 4);
        StandinTv.install();
        host.launch("hotel");
        host.tap("Movies");
        host.tap("Complimentary");
        host.tap("Ocean Deep");
        host.tap("Play");
        host.tap("Skip");
        roomLogin("101", "Aisha");
        host.tap("Yes", 3000);
        assertTrue(host.texts(), host.texts().contains("Pick a device | Stand-in TV"));
        host.tap("Stand-in TV", 3000);
        assertEquals("[video movie.mp4 6142]", StandinTv.played.toString());
    }

    /** A Samsung room TV (hotel device 1) that the phone's search can't find: "TV not found", nothing is cast. */
    @Test
    public void samsungTvNotFound() throws Exception {
        BackendServer.data().getAsJsonObject("hotel").addProperty("hotel_device", 1);
        System.setProperty("standin.tv.host", "none");
        try {
            StandinTv.install();
            MediaStoreHost.install();
            host.launch("hotel");
            host.tap("altetia");
            host.tap("Cast to TV");
            host.tap("push2tv_recent_recycler_imageView");
            host.tap("QR code");
            Activity scanner = host.top(); // scanned without a long settle: the message bar shows for a few seconds only
            scanner.getClass().getMethod("onQRCodeRead", String.class, PointF[].class).invoke(scanner, "SBH-101-7F3A", new PointF[0]);
            for (int i = 0; i < 60 && !host.texts().contains("TV not found"); i++) host.settle(200);
            assertTrue(host.texts(), host.texts().contains("TV not found"));
            assertFalse(StandinTv.connected());
            assertTrue(StandinTv.played.isEmpty());
        } finally {
            System.clearProperty("standin.tv.host");
        }
    }
}
