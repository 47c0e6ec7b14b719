// Stand-in for ExoPlayer 2 (not served at this API): decoder query failure (no decoder runs here).
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }
}
