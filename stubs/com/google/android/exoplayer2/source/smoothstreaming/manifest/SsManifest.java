// Stand-in for ExoPlayer 2 (not served at this API): a parsed SmoothStreaming manifest.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.UUID;

public class SsManifest {
    public static class ProtectionElement {
        public final UUID uuid;
        public final byte[] data;

        public ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    /** Null when the manifest has no Protection element. */
    public final ProtectionElement protectionElement;
    /** Duration in ms, or C.TIME_UNSET. */
    public final long durationMs;
    public final TrackGroup[] streamElements;

    public SsManifest(ProtectionElement protectionElement, long durationMs, TrackGroup[] streamElements) {
        this.protectionElement = protectionElement;
        this.durationMs = durationMs;
        this.streamElements = streamElements;
    }
}
