// Stand-in for com.minoza.axlicense (offline DRM licences, not served): there is no licence server, so it always refuses;
// no licence is stored or granted. Answers come on the main thread through the listener's failure callbacks.
package com.minoza.axlicense;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfflineLicenseManager {
    /** The player's PlayerErrorCode 111: the licence was refused. */
    private static final int LICENSE_REFUSED = 111;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IOfflinePlaybackManagerListener listener;

    public OfflineLicenseManager(Context context) {
    }

    public void setEventListener(IOfflinePlaybackManagerListener listener) {
        this.listener = listener;
    }

    public void getLicenseKeys(final String manifestUrl) {
        handler.post(() -> {
            if (listener != null) listener.onLicenseRestoreFailed(LICENSE_REFUSED, "No offline licence stored for this content", manifestUrl);
        });
    }

    public void downloadLicenseWithResult(String licenseServerUrl, final String manifestUrl, String drmMessage, boolean persistent) {
        handler.post(() -> {
            if (listener != null) listener.onLicenseDownloadFailed(LICENSE_REFUSED, "Licence refused", manifestUrl);
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
