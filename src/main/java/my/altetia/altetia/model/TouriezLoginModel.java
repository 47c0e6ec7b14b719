/*
 * Read-only holder for one session string; nothing here assigns it.
 */
package my.altetia.altetia.model;

public class TouriezLoginModel {
    private String session;

    public String getSession() {
        return session;
    }
}
