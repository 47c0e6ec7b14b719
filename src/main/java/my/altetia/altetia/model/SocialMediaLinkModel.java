/*
 * Read-only id and url pair; no setter or constructor assigns either field.
 */
package my.altetia.altetia.model;

public class SocialMediaLinkModel {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
