// Stand-in for ExoPlayer 2 (not served at this API): the tracks chosen from one group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    /** The format of the index-th chosen track. */
    Format getFormat(int index);

    int getSelectedIndex();
}
