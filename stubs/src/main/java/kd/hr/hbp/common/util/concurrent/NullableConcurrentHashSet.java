/*
 * Replacement for the maker's set that takes and looks up null.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.HashSet;

public class NullableConcurrentHashSet<E> extends HashSet<E> {
    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashSet(int initialCapacity) {
        super(initialCapacity);
    }
}
