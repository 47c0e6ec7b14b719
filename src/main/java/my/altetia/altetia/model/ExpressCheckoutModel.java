/*
 * Holds the answer to an express checkout request: a message plus flags for checkout, match, hotel
 * and login not allowed, each read through a plain getter.
 */
package my.altetia.altetia.model;

public class ExpressCheckoutModel {
    private String message;
    private boolean checkout;
    private boolean isMatch;
    private boolean isHotel;
    private boolean login_not_allowed;

    public String getMessage() {
        return message;
    }

    public boolean isCheckout() {
        return checkout;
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
