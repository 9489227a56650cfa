/*
 * Replacement for the maker's id creator: a new id on each call, unique within the creator.
 */
package kd.hr.haos.business.util;

public class IdCreator {
    private long lastId;

    public long getId() {
        return ++lastId;
    }
}
