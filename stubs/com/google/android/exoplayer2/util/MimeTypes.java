// Stand-in for ExoPlayer (not served at this API): MIME type helper.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    private MimeTypes() {}

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
