// Stand-in for ExoPlayer 2 (not served at this API): sends the key request; with no content decryption module here, no keys are ever granted.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    public static final int MODE_PLAYBACK = 0, MODE_QUERY = 1;

    public interface EventListener {
        void onDrmKeysLoaded();
        void onDrmSessionManagerError(Exception e);
        void onDrmKeysRestored();
        void onDrmKeysRemoved();
    }

    private final UUID uuid;
    private final HttpMediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    @Override
    public void acquireKeys() throws Exception {
        try {
            if (mode == MODE_QUERY && offlineLicenseKeySetId != null) throw new IllegalStateException("Offline keys can't be restored: no content decryption module on this host");
            // There is no CDM to make a licence challenge or to apply the answer, so the request goes out empty.
            callback.executeKeyRequest(uuid, new byte[0]);
            throw new IllegalStateException("No content decryption module on this host for " + uuid);
        } catch (final Exception e) {
            if (eventHandler != null && eventListener != null) eventHandler.post(() -> eventListener.onDrmSessionManagerError(e));
            throw e;
        }
    }
}
