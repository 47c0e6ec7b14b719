/*
 * Holds an id, a name and a list of integers. A missing name reads as an empty string, and a
 * missing list is replaced by an empty list that is kept.
 */
package my.altetia.altetia.model;

import java.util.ArrayList;
import java.util.List;

public class CallExtensionsModel {

    private int id;
    private String name;
    private List<Integer> list;

    public int getId() {
        return id;
    }

    public List<Integer> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }
}
