/*
 * Read-only result carrying a message and three booleans, one of them login_not_allowed; its own
 * methods only read these values.
 */
package my.altetia.altetia.model;

public class ModuleUsageReport {
    private boolean isHotel, isMatch, login_not_allowed;
    private String message;

    public String getMessage() {
        return message;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isLogin_not_allowed() {
        return login_not_allowed;
    }

    public boolean isMatch() {
        return isMatch;
    }
}
