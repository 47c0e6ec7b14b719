/*
 * Read-only holder for one language entry with an id, a name and a flag. It has getters only, and
 * the boxed id can be null.
 */
package my.altetia.altetia.model;

public class HotelLangModel {
    private Integer id;
    private String name;
    private String flag;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }
}
