// Stand-in for com.minoza.axlicense (offline DRM licences, not served): the licence manager's callbacks.
package com.minoza.axlicense;

public interface IOfflinePlaybackManagerListener {
    void onLicenseDownloaded(String manifestUrl);
    void onLicenseDownloadedWithResult(String manifestUrl, byte[] keySetId);
    void onLicenseDownloadFailed(int statusCode, String errorText, String manifestUrl);
    void onLicenseKeysRestored(String manifestUrl, byte[] offlineLicenseKeySetId);
    void onLicenseRestoreFailed(int statusCode, String errorText, String manifestUrl);
    void onLicenseReleased(String manifestUrl);
    void onLicenseReleaseFailed(int statusCode, String errorText, String manifestUrl);
    void onAllLicensesReleased();
    void onAllLicensesReleaseFailed(int statusCode, String errorText);
    void onLicenseCheck(boolean licenseExists, String manifestUrl);
    void onLicenseCheckFailed(int statusCode, String errorText, String manifestUrl);
}
