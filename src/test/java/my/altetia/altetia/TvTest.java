package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import my.altetia.altetia.core.WSCastService;
import standin.server.BackendServer;
import standin.tv.StandinTv;

/** Push to TV (issue 14): pairing with the room TV's code, then the TV fetches and plays the cast file. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the pairing test first: the phone's websocket port may not rebind within one JVM
public class TvTest extends AppTest {
    /** Opens Cast to TV, taps the newest recent item (the video) and logs in with the room's QR code. */
    void castRecentAndLogIn() {
        StandinTv.install();
        MediaStoreHost.install();
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Cast to TV");
        host.tap("push2tv_recent_recycler_imageView");
        host.tap("QR code");
        host.scan("SBH-101-7F3A");
    }

    /** The app's process ends with the test: its services (the websocket and file servers) stop, the TV goes off. */
    @After
    public void endProcess() {
        host.services.values().forEach(s -> s.destroy());
        StandinTv.off();
        try {
            if (WSCastService.webSocketServer != null) WSCastService.webSocketServer.stop(1000);
            if (WSCastService.webServer != null) WSCastService.webServer.stop();
            for (int i = 0; i < 50; i++) {
                try (java.net.ServerSocket free = new java.net.ServerSocket(9293)) { break; } catch (java.io.IOException busy) { Thread.sleep(100); }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        WSCastService.webConn = null;
        WSCastService.isConnectedToTV = WSCastService.isServiceRunning = false;
    }

    /** An empty pairing code is refused on the sheet; the room TV's code pairs, and the TV plays the video, a photo and a song. */
    @Test
    public void pairsAndCastsVideoPhotoAndSong() {
        castRecentAndLogIn();
        host.tap("bottomsheetdialog_edit_btn1");
        assertTrue(host.texts(), host.texts().contains("The pairing code field cannot be empty"));
        assertFalse(StandinTv.connected());
        host.type("bottomsheetdialog_edit_editTxt", "4821");
        host.tap("bottomsheetdialog_edit_btn1");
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
        assertTrue(host.texts(), host.texts().contains("Now playing | Morning Song - The Testers"));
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
