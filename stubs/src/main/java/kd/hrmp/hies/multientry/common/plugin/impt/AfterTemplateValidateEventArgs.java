/*
 * Replacement for the maker's event after the uploaded template is checked: an error message refuses
 * the whole import.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;

public class AfterTemplateValidateEventArgs {
    private final IDataModel dataModel;
    private String errorMsg;

    public AfterTemplateValidateEventArgs(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
