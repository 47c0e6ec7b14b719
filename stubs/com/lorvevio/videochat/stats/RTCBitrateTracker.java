// Stand-in for the com.lorvevio SDK (not served): bitrate from successive byte totals.
package com.lorvevio.videochat.stats;

import android.os.SystemClock;

import java.util.Locale;

public class RTCBitrateTracker {
    private long lastBytes = -1;
    private long lastTime;
    private double bitrate;

    public void updateBitrate(long bytes) {
        long now = SystemClock.elapsedRealtime();
        if (lastBytes >= 0 && now > lastTime) bitrate = (bytes - lastBytes) * 8000.0 / (now - lastTime);
        lastBytes = bytes;
        lastTime = now;
    }

    public String getValue() {
        return bitrateStringForBitrate(bitrate);
    }

    public static String bitrateStringForBitrate(double bitrate) {
        if (bitrate < 1000) return String.format(Locale.US, "%.0f bps", bitrate);
        if (bitrate < 1000000) return String.format(Locale.US, "%.1f kbps", bitrate / 1000);
        return String.format(Locale.US, "%.2f Mbps", bitrate / 1000000);
    }
}
