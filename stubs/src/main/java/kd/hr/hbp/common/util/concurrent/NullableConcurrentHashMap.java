/*
 * Replacement for the maker's concurrent map that also takes null values: a plain hash map here.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity, boolean allowNullValue) {
        super(initialCapacity);
    }
}
