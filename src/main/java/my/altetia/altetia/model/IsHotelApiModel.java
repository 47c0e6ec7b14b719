/*
 * Holds the hotel setup returned for this device: whether it is a hotel and shows a landing page,
 * network addresses, device type, client credentials and API URL, hotel branding, slide images,
 * labels, chat and check-in switches, Wi-Fi URLs and movie playback state. Several getters replace
 * a missing value with a default and keep it. The device type decides both isHotelDevice and
 * isRcrMovieOnly. The nested Hotels turns its color string into a color int and falls back to an
 * app resource. A few fields, such as device type, addresses and playback values, also have
 * setters.
 */
package my.altetia.altetia.model;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AltetiaApplication;

public class IsHotelApiModel {
    private boolean isHotel;
    private boolean landing_page;
    private String ip_address;
    private String mac_address;
    private int mobile_interval;
    private int mobile_login;
    private int hotel_device;
    private String client_id;
    private String client_secret;
    private String grant_type;
    private String api_url;
    private Hotels hotels;
    private List<SlideImgModel> images;
    /**
     * Volatile, so labels written on one thread are seen on others.
     */
    volatile private TimeLineApiModel.LangModel labels;
    private boolean enable_live_chat;
    private String MOBILE_TIMEOUT_INTERVAL;
    private LorveVioModel LorveVio;
    private String passport_tnc_url;
    private String caller_id_name;
    /**
     * Defaults to 60 when nothing sets it, and no setter exists here.
     */
    private long answerTimeInterval = 60;
    private boolean web_check_in;
    private String connect_wifi_url;
    private String disconnect_wifi_url;
    private String check_connection_url;
    private double rcrMovie_position;

    public long getAnswerTimeInterval() {
        return this.answerTimeInterval;
    }

    public String getApi_url() {
        return api_url;
    }

    public String getCaller_id_name() {
        // A missing name is replaced by an empty string and kept, so later calls skip the check.
        if (caller_id_name == null) {
            caller_id_name = "";
        }
        return caller_id_name;
    }

    public String getCheck_connection_url() {
        return check_connection_url;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getConnect_wifi_url() {
        return connect_wifi_url;
    }

    public LorveVioModel getLorveVio() {
        // Creates and keeps an empty LorveVioModel whose id is 0, so callers never get null.
        if (LorveVio == null) {
            LorveVio = new LorveVioModel();
        }
        return LorveVio;
    }

    public String getDisconnect_wifi_url() {
        return disconnect_wifi_url;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public int getHotel_device() {
        return hotel_device;
    }

    public Hotels getHotels() {
        return hotels;
    }

    public List<SlideImgModel> getImages() {
        return images;
    }

    public String getIp_address() {
        return ip_address;
    }

    public TimeLineApiModel.LangModel getLabels() {
        return labels;
    }

    public String getMOBILE_TIMEOUT_INTERVAL() {
        // A missing interval is set to the string "5" and kept, so after
        // setMOBILE_TIMEOUT_INTERVAL(null) the next read brings back the same default.
        if (MOBILE_TIMEOUT_INTERVAL == null) {
            MOBILE_TIMEOUT_INTERVAL = "5";
        }
        return MOBILE_TIMEOUT_INTERVAL;
    }

    public String getMac_address() {
        return mac_address;
    }

    public int getMobile_interval() {
        return mobile_interval;
    }

    public int getMobile_login() {
        return mobile_login;
    }

    public String getPassport_tnc_url() {
        return passport_tnc_url;
    }

    public double getRcrMovie_duration() {
        return rcrMovie_duration;
    }

    public double getRcrMovie_position() {
        return rcrMovie_position;
    }

    public int getRcrVolume() {
        return rcrVolume;
    }

    private double rcrMovie_duration;

    private int rcrVolume;

    public boolean isEnable_live_chat() {
        return enable_live_chat;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isHotelDevice() {
        // Codes 1, 2, 3 and 5 count as hotel devices, while 0, 4 and any other value return false;
        // for example, 4 gives false.
        switch (hotel_device) {
            case 3:
                return true;
            case 2:
                return true;
            case 1:
                return true;
            case 5:
                return true;
            default:
                return false;
        }
    }

    public boolean isLanding_page() {
        return landing_page;
    }

    public boolean isRcrMovieOnly() {
        // Code 5 is both a hotel device and movie-only, so isHotelDevice is true whenever this is.
        return hotel_device == 5;
    }

    public boolean isWeb_check_in() {
        return web_check_in;
    }

    private boolean flag;

    public void setEnable_live_chat(boolean enable_live_chat) {
        this.enable_live_chat = enable_live_chat;
    }

    public void setHotel_device(int hotel_device) {
        this.hotel_device = hotel_device;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setMOBILE_TIMEOUT_INTERVAL(String MOBILE_TIMEOUT_INTERVAL) {
        this.MOBILE_TIMEOUT_INTERVAL = MOBILE_TIMEOUT_INTERVAL;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setMobile_interval(int mobile_interval) {
        this.mobile_interval = mobile_interval;
    }

    public void setRcrMovie_duration(double rcrMovie_duration) {
        this.rcrMovie_duration = rcrMovie_duration;
    }

    public void setRcrMovie_position(double rcrMovie_position) {
        this.rcrMovie_position = rcrMovie_position;
    }

    public void setRcrVolume(int rcrVolume) {
        this.rcrVolume = rcrVolume;
    }

    public void setWeb_check_in(boolean web_check_in) {
        this.web_check_in = web_check_in;
    }

    /**
     * Inner, not static, so each Hotels instance belongs to an IsHotelApiModel instance.
     */
    public class Hotels {
        private int id;
        private String name;
        private String logo;
        private String bgcolor;
        private String smartphone;

        public Hotels() {
        }

        /**
         * Synchronized, so the parse and the reset of bgcolor happen as one step per instance.
         */
        public synchronized int getBgcolor() {
            int color;
            try {
                // Color.parseColor accepts forms such as "#RRGGBB"; for example, "#FF0000" gives
                // 0xFFFF0000, opaque red.
                color = Color.parseColor(bgcolor);
            } catch (IllegalArgumentException | NullPointerException e) {
                // An unreadable string is cleared, so later calls throw NullPointerException
                // inside parseColor and take this fallback again.
                bgcolor = null;
                // The fallback color comes from the app resource through the application instance,
                // so that instance must exist when this runs.
                return ContextCompat.getColor(AltetiaApplication.getInstance(), R.color.altetiaHomeDefault);
            }
            return color;
        }

        public int getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public String getSmartphone() {
            return smartphone;
        }


    }
}
