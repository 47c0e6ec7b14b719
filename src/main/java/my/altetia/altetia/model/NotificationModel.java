/*
 * Notification fields are public; getServer returns "" when server is null.
 */
package my.altetia.altetia.model;

public class NotificationModel {
    public String mac, title, name, type, url, message, module, moduleIcon;
    private String server;

    public String getServer() {
        return server == null ? "" : server;
    }
}
