/*
 * Describes one catalog entry with an id, name, image, location, price, type, URL, label, module,
 * text, size, video, extra images, flags and pricing extras. Getters for name, image, label, type,
 * description and extra description turn null into an empty string, and getLocation and
 * getExtraImages never return null, while the remaining getters may. The nested Location,
 * ExtraImages and ExtraImage classes are inner classes, so each needs an enclosing ListModel
 * instance.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class ListModel {
    public ListModel() {
    }

    private int id;
    private String name;
    private String image;
    private Location location;
    private String price;
    private String type;
    private String url;
    private String label;
    private String module;
    private String moduleIcon;
    private String description;
    private String extra_description;
    private String size;
    private String video;
    private int module_id;
    private ExtraImages extraImages;
    private boolean related_item;
    private boolean onSale;
    private String discount_price;
    /**
     * Read through getCurrencyCode, whose name differs from the field.
     */
    private String currency_code;
    private boolean purchased;

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isRelated_item() {
        return related_item;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public ExtraImages getExtraImages() {
        // A missing block gives a new empty ExtraImages on each call, not stored, so the empty
        // list its getList keeps lives only inside that short-lived object.
        if (extraImages == null) {
            return new ExtraImages();
        } else {
            return extraImages;
        }
    }

    public String getExtra_description() {
        if (extra_description == null) {
            return "";
        }
        return extra_description;
    }


    public String getSize() {
        return size;
    }

    public String getVideo() {
        return video;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        // The empty string is returned per call without being stored, so the field itself stays
        // null.
        if (image == null) {
            return "";
        }
        return image;
    }

    public String getLabel() {
        if (label == null) {
            return "";
        }
        return label;
    }

    public class Location {
        String icon;
        String long_lat;

        public Location() {
        }

        public String getIcon() {
            return icon;
        }

        public String getLong_lat() {
            return long_lat;
        }
    }

    public class ExtraImages {
        public ExtraImages() {
        }

        private List<ExtraImage> list;

        public List<ExtraImage> getList() {
            // Created once and kept for this ExtraImages instance.
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    public class ExtraImage {

        public ExtraImage() {
        }
        String size;
        String url;

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    public Location getLocation() {
        // A missing location yields a new Location on each call, whose icon and long_lat are null.
        if (location == null) {
            return new Location();
        } else {
            return location;
        }
    }

    public String getModule() {
        return module;
    }

    public String getModuleIcon() {
        return moduleIcon;
    }

    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Unlike name, price is returned as it is and may be null.
     */
    public String getPrice() {
        return price;
    }

    public String getType() {
        if (type == null) {
            return "";
        }
        return type;
    }

    public String getUrl() {
        return url;
    }
}
