/*
 * Stand-in for the platform's multilingual text interface.
 */
package kd.bos.dataentity.entity;

import java.util.function.BiConsumer;

public interface ILocaleString {
    String getLocaleValue();

    /** Each language with its text; one language (zh_CN) is kept here. */
    default void forEach(BiConsumer<String, String> action) {
        if (getLocaleValue() != null) {
            action.accept("zh_CN", getLocaleValue());
        }
    }
}
