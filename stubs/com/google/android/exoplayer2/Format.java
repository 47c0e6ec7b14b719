// Stand-in for ExoPlayer 2 (not served at this API): what is known of one track.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;
    public final String containerMimeType;
    public final int bitrate, width, height;
    public final String language;
    /** Non-null when the track is protected (the manifest's protection data). */
    public final Object drmInitData;

    public Format(String containerMimeType, int bitrate, int width, int height, String language, Object drmInitData) {
        this.containerMimeType = containerMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.drmInitData = drmInitData;
    }

    @Override
    public String toString() {
        return "Format(" + containerMimeType + ", " + bitrate + ", " + width + "x" + height + ", " + language + (drmInitData != null ? ", protected)" : ")");
    }
}
