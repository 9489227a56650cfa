/*
 * Stand-in for the platform's multilingual text: one language is enough here.
 */
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    /** The text in that language: one language is kept, so the same text for every language. */
    public String get(String lang) {
        return value;
    }

    /** One language is kept: the text put last. */
    public String put(String lang, String text) {
        String old = value;
        value = text;
        return old;
    }

    /** Sets the text of a language: one language is kept, so the text. */
    public void setItem(String lang, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
