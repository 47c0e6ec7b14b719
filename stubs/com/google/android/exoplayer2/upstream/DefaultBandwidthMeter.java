// Stand-in for ExoPlayer 2 (not served at this API): estimates the bitrate from the transfers reported to it.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    private long bytes, millis;

    public synchronized void onTransfer(long transferredBytes, long elapsedMs) {
        bytes += transferredBytes;
        millis += Math.max(1, elapsedMs);
    }

    /** Bits per second, or -1 before any transfer. */
    public synchronized long getBitrateEstimate() {
        return millis == 0 ? -1 : bytes * 8000 / millis;
    }
}
