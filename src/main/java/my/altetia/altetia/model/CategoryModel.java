/*
 * Holds one category entry with an id, name, url, module and module icon, all strings with plain
 * getters that may return null.
 */
package my.altetia.altetia.model;

public class CategoryModel {
    private String id;
    private String name;
    private String url;
    private String module;
    private String moduleIcon;

    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public String getModuleIcon() {
        return moduleIcon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
