/*
 * Details model for one item: it holds a flag, a TouriezItem wrapping TouriezDetails, an optional
 * ListModel of latest updates, and RelatedItems. Many getters substitute defaults (empty strings
 * or new objects) for missing values but do not store them. Each call on a missing value therefore
 * returns a new, unshared instance, and edits made to it are lost.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class TouriezDetailsModel {
    boolean flag;
    TouriezItem item;
    private ListModel latestUpdate;
    RelatedItems relatedItems;

    public TouriezItem getItem() {
        // A missing item yields a new empty TouriezItem on each call, and its getDetails still
        // returns null, so callers must null-check details.
        return item == null ? new TouriezItem() : item;
    }

    /**
     * With forceReturnObject true, a missing value becomes a new ListModel; with false the caller
     * gets null and can detect that it is absent.
     */
    public ListModel getLatestUpdate(boolean forceReturnObject) {
        return latestUpdate == null && forceReturnObject ? new ListModel() : latestUpdate;
    }

    public RelatedItems getRelatedItems() {
        return relatedItems;
    }

    public boolean isFlag() {
        return flag;
    }

    public class ExtraImage {
        String size;
        String url;

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    public class ExtraImages {
        private List<ExtraImage> list;

        public List<ExtraImage> getList() {
            if (list == null)
                list = new ArrayList<>();
            return list;
        }
    }

    public class Location {
        String icon;
        String long_lat;

        public String getIcon() {
            return icon;
        }

        public String getLong_lat() {
            return long_lat;
        }
    }

    public class TouriezDetails {
        String description;
        ExtraImages extraImages;
        String extra_description;
        int id;
        String image;
        Location location;
        String name;
        String type;
        String video;

        public String getDescription() {
            return description == null ? "" : description;
        }

        public ExtraImages getExtraImages() {
            // Builds a fresh ExtraImages when missing; its getList then lazily creates an empty
            // list, so iteration works but additions are not kept on this model.
            return extraImages == null ? new ExtraImages() : extraImages;
        }

        public String getExtra_description() {
            return extra_description == null ? "" : extra_description;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image == null ? "" : image;
        }

        public Location getLocation() {
            return location == null ? new Location() : location;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        /**
         * Unlike the other string getters here, video is returned as-is and may be null.
         */
        public String getVideo() {
            return video;
        }
    }

    public class TouriezItem {
        TouriezDetails details;

        public TouriezDetails getDetails() {
            return details;
        }
    }

    public class RelatedItems {
        private boolean flag;
        private List<MenuLevelOneApiModel.TouriezLists> list;

        public List<MenuLevelOneApiModel.TouriezLists> getList() {
            if (list == null)
                list = new ArrayList<>();
            return list;
        }
    }
}
