// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.RendererCapabilities (not served at this API): the format support level the player lists a track at.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int FORMAT_HANDLED = 4;
}
