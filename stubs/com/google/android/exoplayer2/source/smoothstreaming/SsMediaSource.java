// Stand-in for ExoPlayer 2 (not served at this API): a SmoothStreaming stream; reads its manifest for tracks and duration.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class SsMediaSource extends MediaSource {
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory, DefaultSsChunkSource.Factory chunkSourceFactory,
                         Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        // The chunk source factory is ignored here; in ExoPlayer it creates the sources that load
        // the media chunks.
        super(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected TrackGroupArray read(Input in) throws IOException {
        SsManifest manifest = new SsManifestParser().parse(uri, in);
        durationMs = manifest.durationMs;
        return new TrackGroupArray(manifest.streamElements);
    }
}
