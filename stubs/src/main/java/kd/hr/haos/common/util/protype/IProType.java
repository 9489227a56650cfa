/*
 * Replacement for the maker's lazy value: computed by the supplier on first get, then kept.
 */
package kd.hr.haos.common.util.protype;

import java.util.function.Supplier;

public interface IProType<T> {
    T get(Supplier<T> supplier);
}
