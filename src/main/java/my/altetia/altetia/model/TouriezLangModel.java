/*
 * Language selection settings: a default language id read from the JSON key "default", a list of
 * HotelLangModel choices, a label, a log URL and two flags, with show true unless it is
 * overridden.
 */
package my.altetia.altetia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TouriezLangModel {
    private boolean show = true;
    @SerializedName("default")
    private int defaultLang;
    private List<HotelLangModel> list;
    private String label;
    private String log_url;
    private boolean change_to_default_language;

    public Integer getDefaultLang() {
        return defaultLang;
    }

    public String getLabel() {
        // A null label returns the empty string without being stored. Otherwise the label is
        // trimmed and capitalised in place and shortened past 10 characters, so "english" becomes
        // "English".
        if (label == null)
            return "";
        label = label.trim();
        if (label.length() > 0) {
            StringBuilder sb = new StringBuilder(label);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            label = sb.toString();
        }
        if (label.length() > 10) {
            return label.substring(0, 10) + "...";
        } else {
            return label;
        }
    }

    public List<HotelLangModel> getList() {
        if (list == null)
            list = new ArrayList<>();

        return list;
    }

    public String getLog_url() {
        return log_url == null ? "" : log_url;
    }

    public boolean isChange_to_default_language() {
        return change_to_default_language;
    }

    public boolean isShow() {
        return show;
    }
}
