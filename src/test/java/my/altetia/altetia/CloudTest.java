package my.altetia.altetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import my.altetia.altetia.activity.cloud.FtpActivity;

/** Cloud files (issue 15): an FTP account is added from Cast to TV's external sources and its folders are browsed. */
public class CloudTest extends AppTest {
    @Before
    public void ftp() { FtpHost.start(); }

    @AfterClass
    public static void stopFtp() { FtpHost.stop(); }

    void openFtpSetup() {
        host.launch("hotel");
        host.tap("altetia");
        host.tap("Cast to TV");
        host.tap("Add more");
        host.tap("fragment_cloud_ftp");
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

    /** The account is logged in, named and saved; its folders list the media and leave the text file out. */
    @Test
    public void browsesFtpFolders() {
        openFtpSetup();
        fill(String.valueOf(FtpHost.port), FtpHost.PASSWORD);
        host.tap("save");
        host.type("etComments", "Home FTP");
        host.tap("OK");
        assertTrue(host.texts(), host.texts().contains("| Music | Photos | Videos"));
        assertFalse(host.texts(), host.texts().contains("readme.txt"));
        host.tap("Photos");
        assertTrue(host.texts(), host.texts().contains("| pool.png | sunset.jpg"));
        host.back();
        host.back();
        assertTrue(host.texts(), host.texts().contains("| Home FTP | Add more"));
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
}
