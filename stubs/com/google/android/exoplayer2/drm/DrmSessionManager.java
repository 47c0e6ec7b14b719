// Stand-in for ExoPlayer 2 (not served at this API): gets the keys for protected media.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
    /** Gets keys for protected media (called off the main thread); throws when none can be had. */
    void acquireKeys() throws Exception;
}
