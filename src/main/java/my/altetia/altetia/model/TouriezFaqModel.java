/*
 * FAQ entry settings with a label, a log URL, a target URL and a visibility flag that defaults to
 * true. A missing label falls back to the R.string.faq text from the current activity, and a
 * missing url falls back to a fixed help address.
 */
package my.altetia.altetia.model;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class TouriezFaqModel {
    private String label;
    private String log_url;
    private String url;
    private boolean show = true;

    /**
     * In top-menu mode the label is trimmed and its first letter capitalised, both written back to
     * the field, then cut to 10 characters plus "...": " questions and answers" becomes "Questions
     * ...".
     */
    public String getLabel(boolean isTopMenu) {
        if (label == null) {
            label = Core.getInstance(true).getDataHolder().getCurrentActivity()
                    .getResources().getString(R.string.faq);
        }

        if (isTopMenu) {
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
        } else {
            return label;
        }
    }

    public String getLog_url() {
        return log_url == null ? "" : log_url;
    }

    public String getUrl() {
        return url == null ? "http://www.app-help.example/app-faq" : url;
    }


    public boolean isShow() {
        return show;
    }
}
