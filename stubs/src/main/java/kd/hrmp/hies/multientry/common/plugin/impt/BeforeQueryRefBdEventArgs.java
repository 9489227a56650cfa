/*
 * Replacement for the maker's event before a referenced number is looked up: the field, its base
 * data entity and the filters the look-up adds.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private final String fieldId;
    private final String baseDataName;
    private final boolean importInvoke;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, boolean importInvoke) {
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.importInvoke = importInvoke;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
