/*
 * Holds a flag, a label, one latest-update entry and a list of ListModel entries.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class LatestUpdatesModel {
    private boolean flag;
    private String label;
    private ListModel latestUpdate;
    private List<ListModel> list;

    public String getLabel() {
        return label;
    }

    public ListModel getLatestUpdate() {
        return latestUpdate;
    }

    public List<ListModel> getList() {
        // The empty list is kept, so the same list comes back on later calls.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public boolean isFlag() {
        return flag;
    }
}
