/*
 * Wraps a single boolean flag, false unless set, with a getter.
 */
package my.altetia.altetia.model;

public class FlagOnlyModel {
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }
}
