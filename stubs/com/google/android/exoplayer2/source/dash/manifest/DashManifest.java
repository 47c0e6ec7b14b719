// Stand-in for ExoPlayer 2 (not served at this API): a parsed DASH MPD.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class DashManifest {
    /** mediaPresentationDuration in ms, or C.TIME_UNSET. */
    public final long durationMs;
    private final List<Period> periods;

    public DashManifest(long durationMs, List<Period> periods) {
        this.durationMs = durationMs;
        this.periods = periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
