/*
 * Label with a list of HotelPromotionModel entries; getPromotions may return null rather than an
 * empty list.
 */
package my.altetia.altetia.model;

import java.util.List;

public class TopModel {
    private String label;
    private List<HotelPromotionModel> promotions;

    public String getLabel() {
        return label;
    }

    public List<HotelPromotionModel> getPromotions() {
        return promotions;
    }
}
