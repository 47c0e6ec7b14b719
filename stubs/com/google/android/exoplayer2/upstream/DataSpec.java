// Stand-in for ExoPlayer 2 (not served at this API): what to open (and a body for POST).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public static final int FLAG_ALLOW_GZIP = 1;
    public final Uri uri;
    public final byte[] postBody;
    public final int flags;

    public DataSpec(Uri uri, int flags) {
        this(uri, null, flags);
    }

    public DataSpec(Uri uri, byte[] postBody, int flags) {
        this.uri = uri;
        this.postBody = postBody;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + ", " + (postBody != null ? "POST" : "GET") + ", " + flags + "]";
    }
}
