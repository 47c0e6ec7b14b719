package my.altetia.altetia.model;

/**
 * Holds only id. It is 0 when absent, which is also what IsHotelApiModel.getLorveVio gives
 * when it has none.
 */
public class LorveVioModel {
    private int id;

    public int getId() {
        return id;
    }
}
