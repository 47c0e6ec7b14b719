// Stand-in for ExoPlayer 2 (not served at this API): a DASH AdaptationSet.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class AdaptationSet {
    /** C.TRACK_TYPE_* */
    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations;
    }
}
