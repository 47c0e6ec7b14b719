/*
 * Holds one ordered item as shown in an order detail: poster, name, price text, remark, status
 * code, quantity and a list of ChatOrderItemDetails. Every getter returns its field unchanged, so
 * the strings and the list may be null and the numbers default to 0.
 */
package my.altetia.altetia.model;

import java.util.List;

import my.altetia.altetia.model.chat.ChatOrderItemDetails;

public class DetailOrderModel {
    private String item_poster;
    private String item_name;
    private String item_price;
    private String item_order_remark;
    private int item_order_status;
    private int item_quantity;
    private List<ChatOrderItemDetails> item_details;

    public List<ChatOrderItemDetails> getItem_details() {
        return item_details;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_order_remark() {
        return item_order_remark;
    }

    public int getItem_order_status() {
        return item_order_status;
    }

    public String getItem_poster() {
        return item_poster;
    }

    public String getItem_price() {
        return item_price;
    }

    public int getItem_quantity() {
        return item_quantity;
    }
}
