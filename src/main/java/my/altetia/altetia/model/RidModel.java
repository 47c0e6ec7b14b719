/*
 * Read-only response with flag and isMatch booleans and a message, exposed through getters only.
 */
package my.altetia.altetia.model;

public class RidModel {
    private boolean flag, isMatch;
    private String message;

    public boolean isFlag() {
        return flag;
    }

    public boolean isMatch() {
        return isMatch;
    }

    public String getMessage() {
        return message;
    }
}
