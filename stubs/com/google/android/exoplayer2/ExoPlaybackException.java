// Stand-in for ExoPlayer 2 (not served at this API): a playback failure with its kind.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0, TYPE_RENDERER = 1, TYPE_UNEXPECTED = 2;
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) { return new ExoPlaybackException(TYPE_SOURCE, cause); }

    /**
     * No renderer index here; ExoPlayer's version takes one and exposes it as rendererIndex.
     */
    public static ExoPlaybackException createForRenderer(Exception cause) { return new ExoPlaybackException(TYPE_RENDERER, cause); }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) { return new ExoPlaybackException(TYPE_UNEXPECTED, cause); }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) throw new IllegalStateException();
        return (Exception) getCause();
    }
}
