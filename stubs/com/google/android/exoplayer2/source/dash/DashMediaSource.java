// Stand-in for ExoPlayer 2 (not served at this API): a DASH stream; reads its MPD for tracks and duration.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads only the MPD and lists the first period's adaptation sets as track groups;
 * chunkSourceFactory is ignored, whereas ExoPlayer's DASH source uses it to load media segments.
 */
public final class DashMediaSource extends MediaSource {
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DefaultDashChunkSource.Factory chunkSourceFactory,
                           Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected TrackGroupArray read(Input in) throws IOException {
        DashManifest manifest = DashUtil.parse(in);
        durationMs = manifest.durationMs;
        List<TrackGroup> groups = new ArrayList<>();
        if (manifest.getPeriodCount() > 0) {
            for (AdaptationSet set : manifest.getPeriod(0).adaptationSets) {
                Format[] formats = new Format[set.representations.size()];
                for (int i = 0; i < formats.length; i++) formats[i] = set.representations.get(i).format;
                if (formats.length > 0) groups.add(new TrackGroup(set.type, formats));
            }
        }
        return new TrackGroupArray(groups);
    }
}
