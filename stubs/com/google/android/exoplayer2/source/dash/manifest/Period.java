// Stand-in for ExoPlayer 2 (not served at this API): a DASH Period.
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public class Period {
    public final List<AdaptationSet> adaptationSets;

    public Period(List<AdaptationSet> adaptationSets) {
        this.adaptationSets = adaptationSets;
    }
}
