/*
 * Response holding only the isHotel flag, read through isHotel.
 */
package my.altetia.altetia.model;

public class PromoVideoLogModel {
    private boolean isHotel;

    public boolean isHotel() {
        return isHotel;
    }
}
