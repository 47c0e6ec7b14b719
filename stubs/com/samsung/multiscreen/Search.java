// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Search: finds the stand-in TV on the LAN
// (System property standin.tv.host, loopback only) and reports on the main thread until stopped.
package com.samsung.multiscreen;

import com.samsung.multiscreen.util.RunUtil;

public class Search {
    public interface OnStartListener { void onStart(); }

    public interface OnStopListener { void onStop(); }

    public interface OnServiceFoundListener { void onFound(Service service); }

    public interface OnServiceLostListener { void onLost(Service service); }

    private volatile boolean searching;
    private OnStartListener onStart;
    private OnStopListener onStop;
    private OnServiceFoundListener onFound;
    private OnServiceLostListener onLost;

    Search() {}

    public boolean isSearching() { return searching; }

    public void setOnStartListener(OnStartListener l) { onStart = l; }

    public void setOnStopListener(OnStopListener l) { onStop = l; }

    public void setOnServiceFoundListener(OnServiceFoundListener l) { onFound = l; }

    public void setOnServiceLostListener(OnServiceLostListener l) { onLost = l; }

    public boolean start() {
        if (searching) return false;
        searching = true;
        RunUtil.runOnUI(() -> { if (onStart != null) onStart.onStart(); });
        RunUtil.runInBackground(() -> {
            // At most one service is reported and onLost never fires; the SDK keeps discovering
            // TVs on the network and reports any that vanish.
            final Service tv = Service.standinTv();
            if (tv != null) RunUtil.runOnUI(() -> { if (searching && onFound != null) onFound.onFound(tv); });
        });
        return true;
    }

    public boolean stop() {
        if (!searching) return false;
        searching = false;
        RunUtil.runOnUI(() -> { if (onStop != null) onStop.onStop(); });
        return true;
    }
}
