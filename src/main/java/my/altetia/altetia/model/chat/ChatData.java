/*
 * Holds a chat's live-chat settings: whether live chat is on, a room number and a URL for sending
 * messages, all read-only.
 */
package my.altetia.altetia.model.chat;

public class ChatData {
    private boolean enable_live_chat;
    private String room_no;
    private String send_message_url;

    public String getRoom_no() {
        return room_no;
    }

    public String getSend_message_url() {
        return send_message_url;
    }

    public boolean isEnable_live_chat() {
        return enable_live_chat;
    }
}
