/*
 * Replacement for the maker's event after the import context is set up: the bill's model and view.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AfterInitContextArgs {
    private final IDataModel dataModel;
    private final IFormView formView;

    public AfterInitContextArgs(IDataModel dataModel, IFormView formView) {
        this.dataModel = dataModel;
        this.formView = formView;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public IFormView getFormView() {
        return formView;
    }
}
