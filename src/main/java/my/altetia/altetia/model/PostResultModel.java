/*
 * Models the result of a post request: status flags, message, device list, button labels, room and
 * hotel fields, and a smart TV IP list. The two button getters read the button map and fall back
 * to localized string resources taken from the current activity held by Core's data holder.
 * getDevices and getSmart_tv_ip create empty lists on first read, and getRid and getHeadMessage
 * turn null into "". Device is an inner class and serves as the device type in LoginDataModel, so
 * constructing one needs an enclosing PostResultModel.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class PostResultModel {
    private boolean flag, isMatch, relogin, masterFlag, login_not_allowed;
    private String message;
    private List<Device> devices;
    private Map<String, String> button;
    private String currentDatetime;
    private String rid;
    private String expiry;
    private String headMessage;
    private int masterStatus;
    /**
     * Boxed Integer, so getLogin_options returns null when no value is set.
     */
    private Integer login_options;
    private boolean requestRoomNo, requestWifi, isPreDemo;
    private int hotel_id;
    private List<String> smart_tv_ip;

    public List<String> getSmart_tv_ip() {
        if( smart_tv_ip == null ) {
            smart_tv_ip = new ArrayList<>();
        }
        return smart_tv_ip;
    }

    public boolean isPreDemo() {
        return isPreDemo;
    }

    public boolean isMasterFlag() {
        return masterFlag;
    }

    /**
     * Returns the map's "cancel" value; a null map, a missing key or an empty value all give the
     * R.string.cancel resource text instead. For example, a button map holding {"cancel": ""}
     * returns the resource text.
     */
    public String getButtonCancel() {
        if( button != null) {
            String cancel = button.get("cancel");
            if (cancel == null || cancel.isEmpty()) {
                return Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.cancel);
            } else {
                return cancel;
            }
        }
        else {
            return Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.cancel);
        }
    }

    /**
     * Same rule as getButtonCancel, with key "submit" and fallback R.string.ok.
     */
    public String getButtonSubmit() {
        if( button != null) {
            String submit = button.get("submit");
            if (submit == null || submit.isEmpty()) {
                return Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.ok);
            } else {
                return submit;
            }
        }
        else {
            return Core.getInstance().getDataHolder().getCurrentActivity().getResources().getString(R.string.ok);
        }
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isLogin_not_allowed() {
        return login_not_allowed;
    }

    /**
     * Returns requestWifi despite its name; isNoRoomNo likewise returns requestRoomNo.
     */
    public boolean isNotHotelWifi() {
        return requestWifi;
    }

    public boolean isNoRoomNo() {
        return requestRoomNo;
    }

    public Integer getLogin_options() {
        return login_options;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public List<Device> getDevices() {
        if( devices == null )
            devices = new ArrayList<>();

        return devices;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRelogin() { return relogin; }

    public int getMasterStatus() {
        return masterStatus;
    }

    public String getCurrentDatetime() {
        return currentDatetime;
    }

    /**
     * Returns "" for both null and empty, so callers only need to test isEmpty.
     */
    public String getRid() {
        if( rid != null && !rid.equals("") )
            return rid;
        else
            return "";
    }

    public String getExpiry() {
        return expiry;
    }

    /**
     * Same null-to-empty rule as getRid.
     */
    public String getHeadMessage() {
        if( headMessage != null && !headMessage.isEmpty() )
            return headMessage;
        else
            return "";
    }

    public int getHotel_id() {
        return hotel_id;
    }

    /**
     * Has setters as well as getters, so code can build or edit a device after creation.
     */
    public class Device {
        private int id;
        private String name, mac;

        public int getId() {
            return id;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
