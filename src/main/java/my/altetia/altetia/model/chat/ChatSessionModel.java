/*
 * Holds chat-session state: a live-chat popup flag, a general flag, hotel and match flags, and
 * guest-login and hotel records that each carry only an id. All values are read-only, and either
 * record may be null.
 */
package my.altetia.altetia.model.chat;

public class ChatSessionModel {
    private boolean enable_live_chat_pop;
    private boolean flag;
    private GuestLogin guestLogin;
    private Hotel hotel;
    private boolean isHotel;
    private boolean isMatch;

    /**
     * Returns the same field as isEnable_live_chat_pop, so both accessors always give the same
     * result.
     */
    public boolean getEnable_live_chat_pop() {
        return enable_live_chat_pop;
    }

    public GuestLogin getGuestLogin() {
        return guestLogin;
    }

    public Hotel getHotel() {
        return hotel;
    }

    public boolean isEnable_live_chat_pop() {
        return enable_live_chat_pop;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }

    /**
     * Non-static inner classes that only carry an id, so each instance belongs to an enclosing
     * ChatSessionModel.
     */
    public class GuestLogin {
        private int id;

        public int getId() {
            return id;
        }
    }

    public class Hotel {
        private int id;

        public int getId() {
            return id;
        }
    }
}
