// Stand-in for ExoPlayer 2 (not served at this API): tracks of one kind that carry the same content.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

public final class TrackGroup {
    /** C.TRACK_TYPE_* of these tracks. */
    public final int type;
    public final int length;
    private final Format[] formats;

    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(formats);
    }
}
