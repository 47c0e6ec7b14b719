// Stand-in for ExoPlayer 2 (not served at this API): a list of track groups.
package com.google.android.exoplayer2.source;

import java.util.Arrays;
import java.util.List;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] groups;

    public TrackGroupArray(TrackGroup... groups) {
        this.groups = groups;
        this.length = groups.length;
    }

    public TrackGroupArray(List<TrackGroup> groups) {
        this(groups.toArray(new TrackGroup[0]));
    }

    public TrackGroup get(int index) {
        return groups[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(groups);
    }
}
