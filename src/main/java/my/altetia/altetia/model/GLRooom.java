/*
 * Holds a login option code, login-related flags for room, requirement and permission, match,
 * hotel and general flags, and a list of smart TV IP strings.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class GLRooom {
    private int login_options;
    private boolean login_not_room;
    private boolean isMatch;
    private boolean isHotel;
    private boolean login_required;
    private boolean login_not_allowed;
    private boolean flag;
    private List<String> smart_tv_ip;

    public int getLogin_options() {
        return login_options;
    }

    public List<String> getSmart_tv_ip() {
        // The empty list is created once and kept, so callers may add to it and see the change on
        // later calls.
        if (smart_tv_ip == null) {
            smart_tv_ip = new ArrayList<>();
        }
        return smart_tv_ip;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isLogin_not_allowed() {
        return login_not_allowed;
    }

    public boolean isLogin_not_room() {
        return login_not_room;
    }

    public boolean isLogin_required() {
        return login_required;
    }

    public boolean isMatch() {
        return isMatch;
    }
}
