// Stand-in for the room TV (or TV stick) on the hotel LAN: when the back end says a phone paired with it
// (BackendServer.tvPairing), it connects to the phone's websocket on 9293, fetches what it is asked to
// show from the phone's URL, plays it with a clock, and answers controls and info requests.
package standin.tv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.BackendServer;

public class StandinTv {
    /** What the TV played, one line each: "video|music|show <file name> <bytes fetched>". */
    public static final List<String> played = new CopyOnWriteArrayList<>();
    /** Control requests the TV got (step names, e.g. playPause, seekTo 30, setVolume 40, stop, close). */
    public static final List<String> controls = new CopyOnWriteArrayList<>();
    static volatile WebSocketClient socket;
    static volatile String name = "";
    static volatile boolean paused;
    static volatile int volume = 50;
    static volatile long duration, basePos, baseTime;

    public static void install() {
        played.clear();
        controls.clear();
        volume = 50;
        paused = false;
        BackendServer.tvPairing = StandinTv::pair;
    }

    public static boolean connected() { return socket != null && socket.getConnection().isOpen(); }

    /** The phone unpaired or the TV went off: the socket closes. */
    public static void off() {
        WebSocketClient s = socket;
        if (s != null) s.close();
    }

    static void pair(String tvName, String phoneIp) {
        off();
        name = tvName;
        WebSocketClient s = new WebSocketClient(URI.create("ws://" + phoneIp + ":9293"), new Draft_17()) {
            @Override public void onOpen(ServerHandshake h) { }
            @Override public void onMessage(String message) { handle(this, message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { System.out.println("[standin-tv] " + ex); }
        };
        socket = s;
        s.connect();
    }

    static long position() {
        long p = paused ? basePos : basePos + System.currentTimeMillis() - baseTime;
        return Math.min(p, duration);
    }

    static void handle(WebSocketClient ws, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        String action = m.get("action").getAsString(), step = m.get("step").getAsString();
        JsonObject d = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        JsonObject out = new JsonObject(), od = new JsonObject();
        out.addProperty("action", action);
        out.addProperty("step", step);
        switch (step) {
            case "video": case "music": case "show":
                String url = d.get("url").getAsString().split("\\?parameter=")[0]; // a movie comes with its licence, token, position and ad
                long size = fetch(url);
                if (size < 0) return;
                played.add(step + " " + url.substring(url.lastIndexOf('/') + 1) + " " + size);
                System.out.println("[standin-tv] " + name + " plays " + played.get(played.size() - 1));
                duration = step.equals("show") ? 0 : Math.max(1000, size / 16);
                basePos = 0; baseTime = System.currentTimeMillis(); paused = false;
                if (!step.equals("show")) { od.addProperty("state", "play"); od.addProperty("position", 0); od.addProperty("duration", duration); od.addProperty("volume", volume); }
                break;
            case "playPause":
                basePos = position(); baseTime = System.currentTimeMillis(); paused = !paused;
                od.addProperty("state", paused ? "pause" : "play");
                controls.add(step);
                break;
            case "seekTo":
                basePos = Math.max(0, Math.min(duration, d.get("position").getAsLong())); baseTime = System.currentTimeMillis();
                controls.add(step + " " + d.get("position").getAsLong());
                break;
            case "setVolume":
                volume = d.get("volume").getAsInt();
                od.addProperty("volume", volume);
                controls.add(step + " " + volume);
                break;
            case "info":
                od.addProperty("position", position());
                od.addProperty("duration", duration);
                od.addProperty("state", paused ? "pause" : "play");
                od.addProperty("volume", volume);
                break;
            default:
                controls.add(step);
                if (step.equals("stop")) { duration = 0; basePos = 0; }
        }
        out.add("data", od);
        if (ws.getConnection().isOpen()) ws.send(out.toString());
    }

    /** Fetches the whole file from the phone, as the TV's player would; -1 when it can't. */
    static long fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() >= 400) throw new java.io.IOException("HTTP " + c.getResponseCode());
            long size = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = c.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) size += n;
            }
            return size;
        } catch (Exception e) {
            System.out.println("[standin-tv] can't load " + url + ": " + e);
            return -1;
        }
    }
}
