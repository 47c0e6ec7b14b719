package my.altetia.altetia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.Core;
import standin.server.BackendServer;

/** Base of the job tests: a fresh stand-in back end and app state for each test, and the host that drives the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void startServers() {
        BackendServer.start();
        Core.deleteCore(false);
        Core.deleteCore(true);
        // The app keeps its activity stacks in statics, which outlive one test's application.
        AltetiaApplication.touriezAccumulatedStackClasses.clear();
        AltetiaApplication.altetiaAccumulatedStackClasses.clear();
        AltetiaApplication.bothAccumulatedStackClasses.clear();
        AltetiaApplication.latestHome = -1;
        AltetiaApplication.rootIsTouriez = true;
        AltetiaApplication.homeActivityInStack = false;
        AltetiaApplication.timerRateMeIsRunning = false;
        host = new AppHost();
    }

    /** The PMS login sheet: room number and first name. */
    void roomLogin(String room, String firstName) {
        host.tap("Room number");
        host.type("bottomsheetdialog_edit_editTxt", room);
        host.type("bottomsheetdialog_edit_first_name", firstName);
        host.tap("btn_ok");
    }

    /** From the cart: the order placed and charged to room 101, the rating asked later, back to the home screen. */
    void placeOrderAndGoHome() {
        host.tap("Place order");
        host.tap("Confirm");
        roomLogin("101", "Aisha");
        host.tap("OK");
        host.tap("Later");
        for (int i = 0; i < 3; i++) host.back();
    }

    /** The TV pairing sheet: the room's code typed and sent, then the app runs at most maxMs. */
    void pairTv(String code, long maxMs) {
        host.type("bottomsheetdialog_edit_editTxt", code);
        host.tap("bottomsheetdialog_edit_btn1", maxMs);
    }

    /** Lets the app run until the stand-in TV has played something (it fetches the media on its own thread), at most 10 s. */
    void awaitTvPlay() {
        for (int i = 0; i < 50 && standin.tv.StandinTv.played.isEmpty(); i++) host.settle(200);
    }

    @After
    public void stopServers() {
        BackendServer.stop();
    }
}
