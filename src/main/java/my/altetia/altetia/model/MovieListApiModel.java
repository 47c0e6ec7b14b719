/*
 * Models a movie list response with status flags, message, back URL, module and a list of Items.
 * Items is a static nested class, so it can be created without a MovieListApiModel, and
 * MovieDetailApiModel.ItemDetails reuses it for its buffetMovies list.
 */
package my.altetia.altetia.model;

import java.util.List;

public class MovieListApiModel {
    private boolean flag, isHotel;
    private boolean isMatch;
    private String message, back_url;
    private String module;
    private List<Items> items;

    public String getBack_url() {
        return back_url;
    }

    public String getModule() {
        return module;
    }

    public boolean getFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the field as stored, which may be null; no empty list is supplied in its place.
     */
    public List<Items> getItems() {
        return items;
    }

    public static class Items {
        private int id;
        private String name, image, module, url, price, currency;
        private boolean onSale, purchased;

        public int getId() {
            return id;
        }

        public String getCurrency() {
            return currency;
        }

        public String getImage() {
            return image;
        }

        public String getModule() {
            return module;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public boolean isOnSale() {
            return onSale;
        }

        public boolean isPurchased() {
            return purchased;
        }

        /**
         * The setters for purchased, name and onSale let callers change an entry in place after it
         * is built.
         */
        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOnSale(boolean onSale) {
            this.onSale = onSale;
        }
    }

}
