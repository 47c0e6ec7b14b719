/*
 * Holds only an item name, readable through its single getter.
 */
package my.altetia.altetia.model.chat;

public class ChatOrderItemDetails {
    private String name;

    public String getName() {
        return name;
    }
}
