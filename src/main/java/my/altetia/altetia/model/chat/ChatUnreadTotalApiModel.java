/*
 * Holds a single int, the count of unread messages, read-only.
 */
package my.altetia.altetia.model.chat;

public class ChatUnreadTotalApiModel {
    private int count_unread_message;

    public int getCount_unread_message() {
        return count_unread_message;
    }
}
