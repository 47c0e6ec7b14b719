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
 * given on the command line, one at a time, printing the top screen and its texts and writing a screenshot
 * after each. Run: mvn -q test -Dtest=Start -Dside=hotel -Dsteps="tap:Room Service;wait"
 * Steps (separated by ';'): tap:ID_OR_TEXT, type:ID=TEXT, back, scan:TEXT, wait, wait:SECONDS,
 * notify:JSON (a push notification with that additional data comes in and is opened),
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
        host.launch(side);
        host.report("start " + side);
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            try {
                switch (verb) {
                    case "tap": host.tap(arg); break;
                    case "type": host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)); break;
                    case "back": host.back(); break;
                    case "scan": host.scan(arg); break;
                    case "notify": com.onesignal.OneSignal.deliverForTest(new org.json.JSONObject(arg), "Altetia", "You have a new message", true); host.settle(); break;
                    case "google": host.answer(!"cancel".equals(arg)); break;
                    case "wait": host.settle(arg.isEmpty() ? 20000 : Long.parseLong(arg) * 1000); break;
                    default: System.out.println("unknown step " + step);
                }
            } catch (RuntimeException | org.json.JSONException e) {
                System.out.println("   step failed: " + e);
            }
            host.report(step);
        }
    }
}
