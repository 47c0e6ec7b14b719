/*
 * Carries one advertisement's video, log id, skip settings, name and advertiser link. The string
 * getters never return null, and the video and link getters also return an empty string when the
 * stored value fails a format check.
 */
package my.altetia.altetia.model;

import android.util.Patterns;

public class AdsInfoApiModel {

    private String adsVideo;
    private int ads_log_id;
    private boolean adsSkip_flag;
    private int adsSkip_duration;
    private String adsVideoName;
    private String advertiser_url;

    public int getAdsSkip_duration() {
        return adsSkip_duration;
    }

    public String getAdsVideo() {
        if (adsVideo == null) {
            return "";
        }
        // The suffix check ignores case: "promo.MP4" is returned as stored, while "promo.mov"
        // gives an empty string.
        if (!adsVideo.toLowerCase().endsWith(".mp4")) {
            return "";
        }
        return adsVideo;
    }

    public String getAdsVideoName() {
        if (adsVideoName == null) {
            return "";
        }
        return adsVideoName;
    }

    public int getAds_log_id() {
        return ads_log_id;
    }

    public String getAdvertiser_url() {
        if (advertiser_url == null) {
            return "";
        }
        // The whole string must match the web URL pattern, not just a part of it.
        if (!Patterns.WEB_URL.matcher(advertiser_url).matches()) {
            return "";
        }
        return advertiser_url;
    }

    public boolean isAdsSkip_flag() {
        return adsSkip_flag;
    }
}
