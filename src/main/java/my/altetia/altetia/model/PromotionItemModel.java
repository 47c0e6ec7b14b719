/*
 * Promotion item response with status flags, message, back URL, current module and one
 * ItemDetailModel. It has setters as well as getters, so code can build or fill one itself.
 */
package my.altetia.altetia.model;

/**
 * Promotion item model
 */
public class PromotionItemModel {
    private boolean flag, isMatch, isHotel;
    private String message, backUrl, currentModule;
    /**
     * Same type as RoomServiceItemModel's item_details.
     */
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

    public String getMessage() {
        return message;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getCurrentModule() {
        return currentModule;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Sets the isHotel field; isMatch has no setter here.
     */
    public void setHotel(boolean hotel) {
        isHotel = hotel;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setCurrentModule(String currentModule) {
        this.currentModule = currentModule;
    }

    public void setItem_details(ItemDetailModel item_details) {
        this.item_details = item_details;
    }
}
