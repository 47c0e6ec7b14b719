/*
 * Read-only holder of a login options number and four boolean flags; it offers getters only, so
 * its own methods never change these values.
 */
package my.altetia.altetia.model;

/**
 * Login option model
 */
public class LoginOption {
    private int login_options;
    private boolean flag, isHotel, isMatch, login_required;

    public int getLogin_options() {
        return login_options;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isLogin_required() {
        return login_required;
    }

    public boolean isMatch() {
        return isMatch;
    }
}
