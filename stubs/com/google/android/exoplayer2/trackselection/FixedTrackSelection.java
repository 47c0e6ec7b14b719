// Stand-in for ExoPlayer 2 (not served at this API): one fixed track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        @Override
        public FixedTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new FixedTrackSelection(group, tracks[0]);
        }
    }

    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public Format getFormat(int index) {
        // Any index returns the track here; ExoPlayer's version accepts only index 0.
        return group.getFormat(track);
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }
}
