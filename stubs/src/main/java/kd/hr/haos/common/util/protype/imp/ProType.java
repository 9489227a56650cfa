/*
 * Replacement for the maker's lazy value holder.
 */
package kd.hr.haos.common.util.protype.imp;

import java.util.function.Supplier;

import kd.hr.haos.common.util.protype.IProType;

public class ProType<T> implements IProType<T> {
    private T value;

    @Override
    public T get(Supplier<T> supplier) {
        if (value == null) {
            value = supplier.get();
        }
        return value;
    }
}
