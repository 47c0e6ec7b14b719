// Stand-in for ExoPlayer 2 (not served at this API): picks the best-rated track the measured bandwidth allows.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final TrackGroup group;
    private final int[] tracks;
    private final DefaultBandwidthMeter bandwidthMeter;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, DefaultBandwidthMeter bandwidthMeter) {
        this.group = group;
        this.tracks = tracks;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public Format getFormat(int index) {
        return group.getFormat(tracks[index]);
    }

    /** The highest bitrate within the estimate (the highest when nothing is measured yet, the lowest when none fits). */
    @Override
    public int getSelectedIndex() {
        long estimate = bandwidthMeter == null ? -1 : bandwidthMeter.getBitrateEstimate();
        int best = -1, lowest = 0;
        for (int i = 0; i < tracks.length; i++) {
            int bitrate = getFormat(i).bitrate;
            if (bitrate < getFormat(lowest).bitrate) lowest = i;
            // The whole estimate is compared here; ExoPlayer's version allows only a fraction of
            // it, three quarters by default, and limits how soon it switches.
            if ((estimate < 0 || bitrate <= estimate) && (best < 0 || bitrate > getFormat(best).bitrate)) best = i;
        }
        return best >= 0 ? best : lowest;
    }
}
