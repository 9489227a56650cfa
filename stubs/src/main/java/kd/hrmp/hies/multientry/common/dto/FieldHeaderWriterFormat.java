/*
 * Replacement for the maker's template column header format: whether the column must be filled.
 */
package kd.hrmp.hies.multientry.common.dto;

public class FieldHeaderWriterFormat {
    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
