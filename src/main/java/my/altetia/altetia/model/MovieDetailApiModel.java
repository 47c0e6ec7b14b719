/*
 * Models a movie detail response: status flags, back URL, module, message and one ItemDetails
 * object, which holds the movie's pricing, media URLs, playback fields, images and an OptionModel
 * list. getMessage, getTop_image, getImage and getThumbnail turn null into "" for callers; every
 * other getter returns the stored value, which can be null. ItemDetails and OptionModel are inner
 * classes, so code that creates them needs an enclosing MovieDetailApiModel, while buffetMovies
 * reuses the static MovieListApiModel.Items. A few ItemDetails setters let callers change movie,
 * purchased, position, year and the two date fields afterwards.
 */
package my.altetia.altetia.model;

import java.util.List;

public class MovieDetailApiModel {
    private boolean flag, isHotel, item_flag, isMatch;
    private String  back_url;
    private ItemDetails item_details;
    private String message;
    private String module;

    public String getBack_url() {
        return back_url;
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

    public boolean isItem_flag() {
        return item_flag;
    }

    public ItemDetails getItem_details() {
        return item_details;
    }

    /**
     * Returns "" for a null message so callers can use it without a null check; the field itself
     * stays null.
     */
    public String getMessage() {
        if( message == null )
            return "";
        else
            return message;
    }

    public String getModule() {
        return module;
    }

    public class ItemDetails {
        private int id;
        /**
         * oriPrice and ori_price are separate fields with separate getters, getOriPrice and
         * getOri_price; neither is derived from the other.
         */
        private String name, description, discount_price, type, module, image, oriPrice, currency, price, url;
        private boolean onSale, purchased;
        private List<String> genre;
        /**
         * Stored as a double and changed through setPosition; it is 0.0 until set.
         */
        private double position;
        private String movie;
        private String details, poster;
        private String category_id, category_type, language, trailer, video_url, rating, userRating, duration, year, ori_price, thumbnail;
        private String purchaseType, expiryDate, currentDatetime;
        private String drm_licensing_url;
        private String jwt_token;
        private String play_log_url;
        private String fanart;
        private String top_image;
        private String rentalValidity;
        private String disclaimer;
        private List<OptionModel> options;
        /**
         * Uses the static nested MovieListApiModel.Items, so these entries need no enclosing list
         * object.
         */
        private List<MovieListApiModel.Items> buffetMovies;
        private String cast;
        private String cache_server_ip;
        private String cache_server_movie;
        /**
         * The getters return these same array objects, not copies, so a caller writing into one
         * changes the array held here.
         */
        private String[] image_list;
        private String[] multiImages;

        public String getCache_server_ip() {
            return cache_server_ip;
        }

        public List<MovieListApiModel.Items> getBuffetMovies() {
            return buffetMovies;
        }

        public String getCast() {
            return cast;
        }

        public List<OptionModel> getOptions() {
            return options;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public String getRentalValidity() {
            return rentalValidity;
        }

        /**
         * Returns "" for null without writing the field, unlike getThumbnail.
         */
        public String getTop_image() {
            if( top_image == null )
                return "";
            else
                return top_image;
        }

        public String getFanart() {
            return fanart;
        }

        public String getPlay_log_url() {
            return play_log_url;
        }

        public double getPosition() {
            return position;
        }

        public String getVideo() {
            return video;
        }

        /**
         * Declared after its getter; field order does not affect access in Java, so getVideo still
         * reads this field.
         */
        private String video;

        public String getJwt_token() {
            return jwt_token;
        }

        public String getDrm_licensing_url() {
            return drm_licensing_url;
        }

        /**
         * Writes "" into thumbnail on the first null read, so after this call the field itself is
         * no longer null.
         */
        public String getThumbnail() {
            if( thumbnail == null )
                thumbnail = "";

            return thumbnail;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDetails() {
            return details;
        }

        public boolean isOnSale() {
            return onSale;
        }

        public String getUserRating() {
            return userRating;
        }

        public String getDuration() {
            return duration;
        }

        public String getOri_price() {
            return ori_price;
        }

        public String getRating() {
            return rating;
        }

        public String getYear() {
            return year;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public int getId() {
            return id;
        }

        /**
         * Same null-to-empty rule as getTop_image, with the field left unchanged.
         */
        public String getImage() {
            if( image == null )
                return "";
            else
                return image;
        }

        public String getLanguage() {
            return language;
        }

        public String getModule() {
            return module;
        }

        public String getName() {
            return name;
        }

        public String getOriPrice() {
            return oriPrice;
        }

        public String getCategory_id() {
            return category_id;
        }

        public String getDescription() {
            return description;
        }

        public String getCategory_type() {
            return category_type;
        }

        public String getMovie() {
            return movie;
        }

        public void setMovie(String movie) {
            this.movie = movie;
        }

        public String getPoster() {
            return poster;
        }

        public String getPrice() {
            return price;
        }

        public String getPurchaseType() {
            return purchaseType;
        }

        public String getTrailer() {
            return trailer;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getVideo_url() {
            return video_url;
        }

        /**
         * purchased has a setter but no getter in ItemDetails.
         */
        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getCurrentDatetime() {
            return currentDatetime;
        }

        public void setCurrentDatetime(String currentDatetime) {
            this.currentDatetime = currentDatetime;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setPosition(double position) {
            this.position = position;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public List<String> getGenre() {
            return genre;
        }

        public String getCache_server_movie() {
            return cache_server_movie;
        }

        public String[] getImage_list() {
            return image_list;
        }

        public String[] getMultiImages() {
            return multiImages;
        }
    }

    /**
     * Fields are public and also have getters, so they can be read or written directly; all
     * values, price and duration included, are Strings.
     */
    public class OptionModel {
        public String currency, price, id, name, duration;

        public String getName() {
            return name;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPrice() {
            return price;
        }

        public String getId() {
            return id;
        }

        public String getDuration() {
            return duration;
        }
    }
}
