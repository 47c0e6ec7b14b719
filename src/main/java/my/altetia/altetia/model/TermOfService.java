/*
 * Read-only wrapper for a single data string, with no setter or constructor.
 */
package my.altetia.altetia.model;

public class TermOfService {

    private String data;

    public String getData() {
        return data;
    }

}
