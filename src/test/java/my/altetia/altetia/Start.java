package my.altetia.altetia;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.BackendServer;

/**
 * The start example: starts the stand-in servers, then the app through its manifest, and runs the steps
 * given on the command line, one at a time, printing the top screen, its texts (a line break as \n), and the
 * message bars and toasts seen during the step, and writing a screenshot after each.
 * Run: mvn -q test -Dtest=Start -Dside=hotel -Dsteps="tap:Room Service;wait"; -Dlink=URI starts from a link instead.
 * Steps (separated by ';'): tap:ID_OR_TEXT, press:ID_OR_TEXT (taps and goes on after a second, for a screen that
 * never goes quiet, as an ad's countdown), type:ID=TEXT or type:N=TEXT (the N-th text field, where it has no id),
 * rate:N=STARS (the N-th rating bar), wheel:N (the quantity wheel to N), back, scan:TEXT, wait, wait:SECONDS,
 * wait:TEXT (until the text shows, at most 20 s),
 * notify:JSON (a push notification with that additional data comes in and is opened),
 * push:KEY=VALUE,KEY=VALUE (a data message comes in, e.g. an incoming call),
 * google:ok or google:cancel (the answer of Google's sign-in screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {CameraHost.Provider.class, CameraHost.Capture.class, PlayServicesHost.class, ResultReceiverHost.class})
public class Start {
    @BeforeClass
    public static void servers() { BackendServer.start(); }

    @AfterClass
    public static void stop() { BackendServer.stop(); }

    @Test
    public void run() {
        AppHost host = new AppHost();
        standin.tv.StandinTv.install();
        MediaStoreHost.install();
        FtpHost.start();
        String side = System.getProperty("side", "hotel");
        String link = System.getProperty("link");
        if (link != null) host.link(link); else host.launch(side);
        host.report("start " + (link != null ? link : side));
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            try {
                switch (verb) {
                    case "tap": host.tap(arg); break;
                    case "press": host.tap(arg, 1000); break;
                    case "wheel": host.wheel(Integer.parseInt(arg)); break;
                    case "rate": host.rate(Integer.parseInt(arg.substring(0, arg.indexOf('='))), Float.parseFloat(arg.substring(arg.indexOf('=') + 1))); break;
                    case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "back": host.back(); break;
                    case "scan": host.scan(arg); break;
                    case "notify": com.onesignal.OneSignal.deliverForTest(new org.json.JSONObject(arg), "Altetia", "You have a new message", true); host.settle(); break;
                    case "push":
                        java.util.Map<String, String> data = new java.util.HashMap<>();
                        for (String kv : arg.split(",")) data.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                        host.push(data);
                        break;
                    case "google": host.answer(!"cancel".equals(arg)); break;
                    case "wait":
                        if (arg.matches("\\d*")) host.settle(arg.isEmpty() ? 20000 : Long.parseLong(arg) * 1000);
                        else for (long end = System.currentTimeMillis() + 20000; !host.texts().contains(arg) && System.currentTimeMillis() < end; ) host.settle(300);
                        break;
                    default: System.out.println("unknown step " + step);
                }
            } catch (RuntimeException | org.json.JSONException e) {
                System.out.println("   step failed: " + String.valueOf(e).replace("\n", "\\n"));
            }
            host.report(step);
        }
    }
}
