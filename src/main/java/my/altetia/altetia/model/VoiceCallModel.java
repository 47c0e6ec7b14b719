/*
 * Voice call settings: a list of CallExtensionsModel, a total_extensions count and a show flag
 * that defaults to false.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class VoiceCallModel {
    private List<CallExtensionsModel> callExtensions;
    private int total_extensions;
    private boolean show;

    public List<CallExtensionsModel> getCallExtensions() {
        // A null list is replaced by a stored empty list; total_extensions is kept separately and
        // is not derived from this list's size.
        if (callExtensions == null)
            callExtensions = new ArrayList<>();
        return callExtensions;
    }

    public int getTotal_extensions() {
        return total_extensions;
    }

    public boolean isShow() {
        return show;
    }
}
