/*
 * Runs an FTP server on loopback for the tests, with a fixed user, an anonymous user and a
 * temporary home folder of files. start() is a no-op while a server is running, so it can be
 * called before every test and the one server is reused. stop() clears the server, so the next
 * start() makes a fresh home folder and picks the port again. Tests read the public static fields
 * (USER, PASSWORD, port) to fill the app's setup form.
 */
package my.altetia.altetia;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.UserFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * A person's FTP server (Apache FtpServer) on loopback: user "guest", password "guest123" (and anonymous
 * reading), a home folder with a photo, a video, a song and a text note in folders. Port 2121 when free, else any free port.
 */
public class FtpHost {
    public static final String USER = "guest", PASSWORD = "guest123";
    /**
     * Set by start(); it is 2121 when that port could be bound, otherwise a port the OS picked, so
     * tests must read it rather than assume 2121.
     */
    public static int port;
    public static File home;
    static FtpServer server;

    public static void start() {
        if (server != null) return;
        try {
            // A new temporary folder on each real start; every file below is created under it.
            home = Files.createTempDirectory("ftp-home").toFile();
            put("Photos/sunset.jpg", 2048);
            put("Photos/pool.png", 1024);
            put("Videos/party.mp4", 48000);
            put("Music/song.mp3", 8000);
            put("readme.txt", 100);
            port = free(2121);
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(port);
            factory.addListener("default", listener.createListener());
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            UserFactory user = new UserFactory();
            user.setName(USER);
            user.setPassword(PASSWORD);
            user.setHomeDirectory(home.getAbsolutePath());
            users.save(user.createUser());
            // The same UserFactory is reused, so the anonymous user keeps the home directory set
            // above and sees the same file tree.
            user.setName("anonymous"); // a TV fetches a cast file by its ftp:// link, read-only
            user.setPassword(null);
            users.save(user.createUser());
            factory.setUserManager(users);
            server = factory.createServer();
            server.start();
            System.out.println("FTP server: 127.0.0.1 port " + port + " user " + USER + " password " + PASSWORD);
        } catch (IOException | FtpException e) {
            // Any setup failure stops the calling test at once instead of leaving it without a
            // server.
            throw new IllegalStateException(e);
        }
    }

    public static void stop() {
        // After stop(), server is null, so a later start() builds everything again.
        if (server != null) server.stop();
        server = null;
    }

    /**
     * Writes size zero bytes at path under home, creating parent folders first, so only the name
     * and length carry meaning.
     */
    static void put(String path, int size) throws IOException {
        File f = new File(home, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    /**
     * Probes the wanted port by binding it; try-with-resources closes the socket before returning,
     * so the port is free again for the FTP listener.
     */
    static int free(int wanted) throws IOException {
        try (ServerSocket s = new ServerSocket(wanted)) {
            return wanted;
        } catch (IOException busy) {
            // Binding port 0 lets the OS choose a free port, which is read back and then released.
            try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
        }
    }
}
