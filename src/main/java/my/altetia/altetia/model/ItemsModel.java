/*
 * Holds one listed item: module, id, image, name, price, type, URL, currency and an on-sale flag.
 */
package my.altetia.altetia.model;

public class ItemsModel {
    private String module;
    private String id;
    private String image;
    private String name;
    private String price;
    private String type;
    private String url;
    private String currency;
    private boolean onSale;

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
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
        // Only price is defaulted: null becomes an empty string on each call without being stored,
        // while the other getters may return null.
        if (price == null) {
            return "";
        }
        return price;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isOnSale() {
        return onSale;
    }
}
