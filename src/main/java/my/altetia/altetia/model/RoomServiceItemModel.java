/*
 * Room service item response with status flags, mobile_purchased, navigation strings and one
 * ItemDetailModel; it has getters only.
 */
package my.altetia.altetia.model;

public class RoomServiceItemModel {
    private boolean flag, isMatch, isHotel, mobile_purchased;
    private String message, backUrl, currentModule;
    private ItemDetailModel item_details;

    public boolean isFlag() {
        return flag;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public ItemDetailModel getItem_details() {
        return item_details;
    }

    /**
     * Returns "" instead of null so callers can use the message directly; the other string getters
     * may return null.
     */
    public String getMessage() {
        if( message == null )
            return "";
        else
            return message;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getCurrentModule() {
        return currentModule;
    }

    public boolean isMobile_purchased() {
        return mobile_purchased;
    }
}
