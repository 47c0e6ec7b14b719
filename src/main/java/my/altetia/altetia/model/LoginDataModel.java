/*
 * Holds the signed-in user's session data: identity strings, access token, booking and room
 * details, a smartTV list and a list of PostResultModel.Device entries. The two list getters
 * create an empty list on first read, so callers never get null from them. setDevices is the one
 * method with side effects: before storing the new list, it compares MAC addresses with the
 * devices of the login data held by Core's data holder, and when none match it calls
 * setmDevice(null) on that holder.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.core.Core;

public class LoginDataModel {
    private String email;
    private String lastname;
    private String uuid;
    private String token;
    private String firstname;
    private String pms_firstname;
    private String pms_room;
    private boolean preDemo;
    private List<String> smartTV;
    private String language = "1";
    private boolean flag = false;
    private int bookingId;
    private String qrCode = "";
    private String roomNo = "";
    private List<PostResultModel.Device> devices;

    /**
     * Sets the five identity and token strings to empty, so their getters return "" rather than
     * null before they are set; pms_firstname and pms_room are not set here and stay null.
     */
    public LoginDataModel() {
        this.uuid = "";
        this.firstname = "";
        this.email = "";
        this.token = "";
        this.lastname= "";
    }

    public boolean isPreDemo() {
        return preDemo;
    }

    public void setPreDemo(boolean preDemo) {
        this.preDemo = preDemo;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBookingId()
    {
        return bookingId;
    }

    public void setBookingId(int bookingId)
    {
        this.bookingId = bookingId;
    }

    /**
     * Stores into firstname, and getUserName reads the same field, so user name and first name are
     * one value.
     */
    public void setUserName(String firstname) {
        this.firstname = firstname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setAccessToken(String access_token) {
        this.token = access_token;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUserName() {
        return firstname;
    }

    public String getEmail() {
        return email;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAccessToken() {
        return token;
    }

    /**
     * Creates and stores an empty list on the first null read, so a caller may add to it and the
     * additions stay here.
     */
    public List<String> getSmartTV() {
        if( smartTV == null )
            smartTV = new ArrayList<>();

        return smartTV;
    }

    public void setSmartTV(List<String> smartTV) {
        this.smartTV = smartTV;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<PostResultModel.Device> getDevices() {
        if( devices == null ) {
            devices = new ArrayList<>();
        }

        return devices;
    }

    public void setDevices(List<PostResultModel.Device> devices) {

        // Reads the devices of the login data held by Core, which may be this same object; in that
        // case it is the list from before this call, because the assignment comes last.
        List<PostResultModel.Device> deviceList = Core.getInstance().getDataHolder().getLoginData().getDevices();
        boolean hasDevice = false;

        // Sets hasDevice when any MAC in the new list equals any held MAC ignoring case; for
        // example, held "AA:BB" and new "aa:bb" match. When the held list is non-empty, devices
        // must be non-null and each new device must have a non-null MAC, or a NullPointerException
        // is thrown.
        for( PostResultModel.Device device : deviceList )
        {
            for( PostResultModel.Device _device: devices )
            {
                if( _device.getMac().equalsIgnoreCase( device.getMac() ))
                {
                    hasDevice = true;
                }
            }
        }

        // Runs when nothing matched, which includes the case where either list is empty.
        if( !hasDevice )
            Core.getInstance().getDataHolder().setmDevice(null);

        this.devices = devices;
    }


    public String getPms_firstname() {
        return pms_firstname;
    }

    public void setPms_firstname(String pms_firstname) {
        this.pms_firstname = pms_firstname;
    }

    public String getPms_room() {
        return pms_room;
    }

    public void setPms_room(String pms_room) {
        this.pms_room = pms_room;
    }
}
