/*
 * Holds promotions, languages, a default-language switch flag, a label and a default language id.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class ExtrasModel {
    private List<HotelPromotionModel> promotions;
    private List<HotelLangModel> languages;
    private boolean change_to_default_language;
    private String label;
    private Integer defaultLang;

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public String getLabel() {
        return label;
    }

    public List<HotelLangModel> getLanguages() {
        // Only the language list is defaulted and kept. getPromotions and getDefaultLang can
        // return null, and unboxing a null defaultLang throws.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        return languages;
    }

    public List<HotelPromotionModel> getPromotions() {
        return promotions;
    }

    public boolean isChange_to_default_language() {
        return change_to_default_language;
    }
}
