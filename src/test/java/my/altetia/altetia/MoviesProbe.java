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
        host.tap("Pay per view");
        host.tap("Classics");
        p("classics");
        host.back();
        host.tap("Weekend Movie Pass");
        p("buffet");
        host.screenshot("buffet");
        try { host.tap("Storm Front"); p("buffet-movie"); } catch (RuntimeException e) { System.out.println("PROBE " + e); }
    }
}
