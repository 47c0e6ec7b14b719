/*
 * Holds a flag and one ListModel entry as private fields, with no accessors.
 */
package my.altetia.altetia.model;

public class LatestUpdateModel {
    private boolean flag;
    private ListModel latestUpdate;
}
