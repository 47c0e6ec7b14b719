package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import my.altetia.altetia.activity.cloud.FtpActivity;
import standin.tv.StandinTv;

/**
 * Cloud files: FTP, Dropbox and Google Drive accounts are added from Cast to TV's external sources and
 * their folders browsed; a Dropbox file is downloaded to the phone.
 */
@Config(shadows = {PlayServicesHost.class, ResultReceiverHost.class})
public class CloudTest extends AppTest {
    @Before
    public void ftp() { FtpHost.start(); }

    @AfterClass
    public static void stopFtp() { FtpHost.stop(); }

    @After
    public void endProcess() { host.endProcess(); }

    void addCloud(String which) {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Cast to TV");
        host.tap("Add more");
        host.tap(which);
    }

    void openFtpSetup() { addCloud("fragment_cloud_ftp"); }

    /** Dropbox's sign-in screen signs in the test account; the account is named and its top folder listed. */
    void addDropbox() {
        addCloud("fragment_cloud_dropbox");
        host.type("etComments", "My Dropbox");
        host.tap("OK");
    }

    /** Google's account picker picks the test account, and the Drive is named and its top folder listed. */
    void addDrive() {
        addCloud("fragment_cloud_google_drive");
        host.answer(true);
        host.type("etComments", "My Drive");
        host.tap("OK");
    }

    void fill(String port, String password) {
        host.type("activity_ftp_setup_server", "127.0.0.1");
        host.type("activity_ftp_setup_port", port);
        host.type("activity_ftp_setup_username", FtpHost.USER);
        host.type("activity_ftp_setup_password", password);
    }

    /** Saves, then lets the app run until the message bar says the text (it goes away after a while). */
    boolean saveShows(String text) {
        host.tap("save", 300);
        for (int i = 0; i < 150 && !host.texts().contains(text); i++) host.settle(100);
        return host.texts().contains(text);
    }

    void addFtp() {
        openFtpSetup();
        fill(String.valueOf(FtpHost.port), FtpHost.PASSWORD);
        host.tap("save");
        host.type("etComments", "Home FTP");
        host.tap("OK");
    }

    /** The account is logged in, named and saved; its folders list the media and leave the text file out. */
    @Test
    public void browsesFtpFolders() {
        addFtp();
        assertTrue(host.texts(), host.texts().contains("| Music | Photos | Videos"));
        assertFalse(host.texts(), host.texts().contains("readme.txt"));
        host.tap("View"); // FTP fills the grid only; the list in front stays empty
        host.tap("Photos");
        assertTrue(host.texts(), host.texts().contains("| pool.png | sunset.jpg"));
        host.back();
        host.back();
        assertTrue(host.texts(), host.texts().contains("| Home FTP | Add more"));
    }

    /** In a subfolder its own View shows its files: a video goes to the room TV by its ftp:// link after the QR login, and is saved to the phone. */
    @Test
    public void castsAndSavesFtpVideo() {
        StandinTv.install();
        addFtp();
        host.tap("View");
        host.tap("Videos");
        host.tap("View");
        host.tap("party.mp4");
        host.tap("Send to TV");
        host.scan("SBH-101-7F3A");
        host.tap("party.mp4");
        host.tap("Send to TV");
        host.tap("Stand-in TV");
        awaitTvPlay();
        assertEquals("[video party.mp4 48000]", StandinTv.played.toString());
        host.tap("party.mp4");
        host.tap("Save to device");
        assertEquals(48000, new File(Environment.getExternalStorageDirectory(), "GetIT!/ftp_party.mp4").length());
    }

    /** Empty fields, a port with no FTP service and a wrong password are each refused with their message. */
    @Test
    public void refusesEmptyFieldsNoServiceAndWrongLogin() {
        openFtpSetup();
        assertTrue(host.texts(), saveShows("Please fill the details."));
        fill("1", FtpHost.PASSWORD);
        assertTrue(host.texts(), saveShows("Please check if ftp service is available."));
        fill(String.valueOf(FtpHost.port), "wrong");
        assertTrue(host.texts(), saveShows("Incorrect login info, please check login details again."));
        assertEquals(FtpActivity.class, host.top().getClass());
        assertFalse(host.texts(), host.texts().contains("Enter a name for your Ftp"));
    }

    /** Sign-in, naming and folders: media folders and files with their thumbnails; the text file is left out. */
    @Test
    public void browsesDropboxFolders() {
        addDropbox();
        assertTrue(host.texts(), host.texts().contains("| My Dropbox | 1 | View | Photos | Videos"));
        assertFalse(host.texts(), host.texts().contains("Packing list.txt"));
        host.tap("Photos");
        assertTrue(host.texts(), host.texts().contains("| Lobby.png | 659 B | Pool.png | 703 B"));
        assertTrue(((ImageView) host.find("fragment_cloud_list_thumbnail")).getDrawable() instanceof BitmapDrawable);
        host.back();
        host.back();
        assertTrue(host.texts(), host.texts().contains("| My Dropbox | Add more"));
    }

    /** The Google account is picked and named; Drive's folders list their media. */
    @Test
    public void browsesGoogleDriveFolders() {
        addDrive();
        assertTrue(host.texts(), host.texts().contains("| My Drive | 1 | View | Photos | Videos"));
        host.tap("Videos");
        assertTrue(host.texts(), host.texts().contains("| Trailer.mp4 | 2 KB"));
    }

    /** A queued Dropbox file is downloaded from the downloads screen into the phone's storage. */
    @Test
    public void downloadsDropboxFile() throws Exception {
        addDropbox();
        host.tap("Videos");
        host.tap("fragment_cloud_list_file_action");
        host.tap("Yes");
        host.tap("menu_item_custom_count");
        assertTrue(host.texts(), host.texts().contains("| Queued downloads | Cancel all | Trailer.mp4 | 3.04 kB | Completed downloads"));
        host.tap("fragment_cloud_list_file_action");
        assertTrue(host.texts(), host.texts().contains("| Queued downloads | Cancel all | Completed downloads | Clear list | Trailer.mp4"));
        File got = new File(Environment.getExternalStorageDirectory(), "altetia/dropbox_Trailer.mp4");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(got.toPath()),
                standin.server.BackendServer.class.getResourceAsStream("media/trailer.mp4").readAllBytes()));
    }

    /** Cancel all empties a queue longer than the screen shows. */
    @Test
    public void cancelsAllOfALongQueue() {
        addDropbox();
        host.tap("Videos");
        for (int i = 0; i < 8; i++) {
            host.tap("fragment_cloud_list_file_action");
            host.tap("Yes");
        }
        host.tap("menu_item_custom_count");
        host.tap("Cancel all");
        assertTrue(host.texts(), host.texts().contains("| Queued downloads | Cancel all | Completed downloads | Clear list"));
        assertFalse(host.texts(), host.texts().contains("Trailer.mp4"));
    }

    /** A tapped Dropbox photo goes to the room TV after the QR login and pairing; the TV fetches it by Dropbox's link. */
    @Test
    public void castsDropboxPhotoToTv() {
        StandinTv.install();
        addDropbox();
        host.tap("Photos");
        host.tap("Lobby.png");
        host.tap("QR code");
        host.scan("SBH-101-7F3A");
        pairTv("4821", 4000);
        awaitTvPlay();
        assertEquals("[show lobby.png 659]", StandinTv.played.toString());
    }

    /** A tapped Drive video goes to the room TV after the QR login and pairing; the TV fetches it by the link with the token. */
    @Test
    public void castsDriveVideoToTv() {
        StandinTv.install();
        addDrive();
        host.tap("Videos");
        host.tap("Trailer.mp4");
        host.scan("SBH-101-7F3A");
        pairTv("4821", 4000);
        awaitTvPlay();
        assertTrue(StandinTv.played.toString(), StandinTv.played.toString().matches("\\[video \\w+\\?alt=media&access_token=\\S+ 3042]"));
    }
}
