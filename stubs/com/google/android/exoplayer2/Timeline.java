// Stand-in for ExoPlayer 2 (not served at this API): the loaded media's single window.
package com.google.android.exoplayer2;

public final class Timeline {
    public final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "Timeline(durationMs=" + durationMs + ")";
    }
}
