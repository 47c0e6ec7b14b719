// Stand-in for ExoPlayer 2 (not served at this API): container reading is done by ExtractorMediaSource.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
