package my.altetia.altetia;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MoviesProbe extends AppTest {
    void p(String s) { System.out.println("PROBE " + s + " top=" + (host.top() == null ? null : host.top().getClass().getSimpleName()) + " texts=" + host.texts().replace('\n', ' ') + " toast=" + host.toast()); }
    boolean waitText(String t, long ms) { long end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) { if (host.texts().contains(t)) return true; host.settle(300); } return false; }
    @Test
    public void probe() {
        host.launch("hotel");
        host.tap("Movies");
        host.tap("Complimentary");
        host.tap("Ocean Deep");
        host.tap("Play");
        host.tap("Skip");
        host.tap("Room number");
        host.type("bottomsheetdialog_edit_editTxt", "101");
        host.type("bottomsheetdialog_edit_first_name", "Aisha");
        host.tap("btn_ok");
        host.tap("No", 1500);
        p("no");
        host.screenshot("ad");
        System.out.println("PROBE wait skip " + waitText("Skip ad", 15000));
        p("skip");
        host.screenshot("skip");
        host.tap("ads_skip_ly", 1500);
        p("skipped");
        host.screenshot("movie");
        my.altetia.altetia.activity.MovieDetailActivity a = (my.altetia.altetia.activity.MovieDetailActivity) host.top();
        if (a.getPlayer() != null) p("movie playing=" + a.getPlayer().isPlaying() + " pos=" + a.getPlayer().getCurrPos());
        System.out.println("PROBE wait rate " + waitText("Rate", 40000));
        p("end");
        host.screenshot("end");
        System.out.println("PROBE ads=" + standin.server.BackendServer.records("ads"));
    }
}
