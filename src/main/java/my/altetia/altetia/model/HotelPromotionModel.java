/*
 * Read-only holder for one promotion: text fields for name, description, image, module, module
 * icon, type, link, price, currency and size, plus two flags. Price and size are kept as strings,
 * not numbers.
 */
package my.altetia.altetia.model;

public class HotelPromotionModel {
    private String name;
    private String description;
    private String image;
    private String module;
    private String moduleIcon;
    private String type;
    private String url;
    private String price;
    private String currency;
    private String size;
    /**
     * Primitive booleans, so a missing value reads false rather than null.
     */
    private boolean onSale;
    private boolean related_item;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSize() {
        return size;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isRelated_item() {
        return related_item;
    }
}
