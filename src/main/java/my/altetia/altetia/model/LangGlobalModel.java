/*
 * Holds promotions, languages, a default-language switch flag, match and hotel flags, a label and
 * a default language id; promotions has no getter.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class LangGlobalModel {
    private List<HotelPromotionModel> promotions;
    private List<HotelLangModel> languages;
    private boolean change_to_default_language;
    private boolean isMatch;
    private boolean isHotel;
    private String label;
    private Integer defaultLang;

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public String getLabel() {
        return label;
    }

    public List<HotelLangModel> getLanguages() {
        // Creates and keeps an empty list when none is set, though getDefaultLang may still return
        // null.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        return languages;
    }

    public boolean isChange_to_default_language() {
        return change_to_default_language;
    }

    public boolean isHotel() {
        return isHotel;
    }

    public boolean isMatch() {
        return isMatch;
    }
}
