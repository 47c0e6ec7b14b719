/*
 * Read-only response model with status fields (flags, message, modules), a single ItemDetails and
 * a list of ItemDetails. Each entry carries an id, name, number, image, module icon, module and
 * url. No getter substitutes a default, so item_details, items and the strings may be null when
 * they are absent.
 */
package my.altetia.altetia.model;

import java.util.List;

public class UsefulNumbersDetailApiModel {
    private String backUrl;
    private String currentModule;
    private boolean flag;
    private boolean isHotel;
    private boolean isLogin;
    private boolean isMatch;
    private ItemDetails item_details;
    private List<ItemDetails> items;
    private String message;
    private String module;

    public String getCurrentModule() {
        return currentModule;
    }

    /**
     * The boolean status is read through getFlag rather than isFlag; it is false when absent.
     */
    public boolean getFlag() {
        return flag;
    }

    public ItemDetails getItem_details() {
        return item_details;
    }

    public List<ItemDetails> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public String getModule() {
        return module;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    /**
     * Non-static inner class, so instances need an enclosing model; both item_details and every
     * entry in items use this type.
     */
    public class ItemDetails {
        private int id;
        private String image;
        private String module;
        private String moduleIcon;
        private String name;
        private String number;
        private String url;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getModule() {
            return module;
        }

        public String getModuleIcon() {
            return moduleIcon;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getUrl() {
            return url;
        }
    }
}
