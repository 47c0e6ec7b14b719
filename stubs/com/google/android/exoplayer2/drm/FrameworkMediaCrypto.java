// Stand-in for ExoPlayer 2 (not served at this API): type argument of the DRM session manager.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
