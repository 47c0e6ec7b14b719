/*
 * Holds one item's data as the rest of the app reads it. Only quantity and expand have setters, so
 * every other field is filled without this class's methods. options groups the choices through
 * ItemOptionsModel, and suggestions nests more items of this same type.
 */
package my.altetia.altetia.model;

import java.util.List;

/**
 * A room-service or promotion item; the same object goes into the cart and back to the server
 * in the order's items.
 */
public class ItemDetailModel {
    private String name;
    private String description;
    private String image;
    /**
     * Kept as text next to a separate currency; this class does no arithmetic on it.
     */
    private String price;
    private String currency;
    private boolean onSale;
    /**
     * Starts at 0, and no bounds are enforced here.
     */
    private int quantity;
    private boolean expand;
    private List<ItemOptionsModel> options;
    private List<ItemDetailModel> suggestions;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public List<ItemOptionsModel> getOptions() {
        return options;
    }

    public List<ItemDetailModel> getSuggestions() {
        return suggestions;
    }
}
