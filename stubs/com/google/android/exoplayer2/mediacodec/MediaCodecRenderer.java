// Stand-in for ExoPlayer 2 (not served at this API): decoder failures (no decoder runs here).
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public String mimeType, decoderName;
        public boolean secureDecoderRequired;
    }
}
