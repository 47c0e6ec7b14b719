/*
 * Holds a ChatItem, a message string and four read-only booleans named flag, isHotel, isLogin and
 * isMatch. Each is-prefixed field is returned by a method of the same name.
 */
package my.altetia.altetia.model.chat;

public class ChatSendModel {
    private ChatItem chat_detail;
    private boolean flag;
    private boolean isHotel;
    private boolean isLogin;
    private boolean isMatch;
    private String message;

    public ChatItem getChat_detail() {
        return chat_detail;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isMatch() {
        return isMatch;
    }
}
