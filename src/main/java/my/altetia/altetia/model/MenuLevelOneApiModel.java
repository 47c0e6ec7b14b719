/*
 * Models a first-level menu response: status flags, an optional redirect target, a list of Menus,
 * extras, and three lists of TouriezLists wrapped in Categories, Items and States. Menus,
 * Categories, TouriezLists, Items and States are inner, non-static classes, so creating one in
 * code needs an enclosing MenuLevelOneApiModel instance. Only getMenus and the three wrapper
 * getList methods supply empty lists on demand; getExtras and the other object getters may return
 * null. setMatch is the only setter.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class MenuLevelOneApiModel {

    private boolean flag, isHotel, isMatch;
    private String message, redirect_url, redirect_type, redirect_module, redirect_name, redirect_module_icon;
    private boolean redirect;
    private List<Menus> menus;
    private List<ExtrasModel> extras;
    private Categories categories;
    private Items items;
    private States states;
    private LatestUpdatesModel latestUpdates;
    /**
     * These are boxed Boolean fields, so their getters can return null, and unboxing such a null
     * into a boolean throws NullPointerException.
     */
    private Boolean altetia_info_show, altetia_services_show, altetia_movies_show, pms_guest_info_show;
    private boolean mobile_purchased;
    private boolean mobile_request;
    private boolean reload;

    public boolean isReload() {
        return reload;
    }

    /**
     * Creates and keeps an empty list on the first call when menus is null, so later calls return
     * that same list.
     */
    public List<Menus> getMenus() {
        if( menus == null )
            menus = new ArrayList<>();

        return menus;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    public String getRedirect_type() {
        return redirect_type;
    }

    public String getRedirect_module() {
        return redirect_module;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public LatestUpdatesModel getLatestUpdates() {
        return latestUpdates;
    }

    public States getStates() {
        return states;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public Categories getCategories() {
        return categories;
    }

    public Items getItems() {
        return items;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public List<ExtrasModel> getExtras() {
        return extras;
    }

    public Boolean getAltetiaServicesShow() {
        return altetia_services_show;
    }

    public Boolean getAltetiaMoviesShow() {
        return altetia_movies_show;
    }

    public Boolean getAltetiaInfoShow() {
        return altetia_info_show;
    }

    public Boolean getPms_guest_info_show() {
        return pms_guest_info_show;
    }

    /**
     * Unboxes the Boolean argument into the primitive isMatch, so passing null throws
     * NullPointerException.
     */
    public void setMatch(Boolean isMatch) {
        this.isMatch = isMatch;
    }

    public String getRedirect_module_icon() {
        return redirect_module_icon;
    }

    public String getRedirect_name() {
        return redirect_name;
    }

    /**
     * The getter names differ from the fields: getToggleRequest returns mobile_request and
     * getTogglePurchased returns mobile_purchased.
     */
    public boolean getToggleRequest() { return mobile_request; }
    public boolean getTogglePurchased() { return mobile_purchased; }

    public class Menus {
        private String id, name, description, module, url, icon;
        private boolean show;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getModule() {
            return module;
        }

        public String getName() {
            return name;
        }

        public boolean getShow() {
            return show;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Categories, Items and States share one shape: a flag with no getter, and a TouriezLists list
     * that getList replaces with an empty list when it is null.
     */
    public class Categories {
        private boolean flag;
        private List<TouriezLists> list;

        public List<TouriezLists> getList() {
            if( list == null )
                list = new ArrayList<>();

            return list;
        }
    }

    /**
     * Entry type shared by all three wrappers; every field, size included, is a String.
     */
    public class TouriezLists {
        private String id, name, image, url, size;

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    public class Items {
        private boolean flag;
        private List<TouriezLists> list;

        public List<TouriezLists> getList() {
            if( list == null )
                list = new ArrayList<>();
            return list;
        }
    }

    public class States {
        private boolean flag;
        private List<TouriezLists> list;

        public List<TouriezLists> getList() {
            if( list == null )
                list = new ArrayList<>();
            return list;
        }
    }

}
