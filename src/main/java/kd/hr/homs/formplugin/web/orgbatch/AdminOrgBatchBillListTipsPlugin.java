/*
 * Fills this list form's entry grid with the number and name pairs that the opening form passes in
 * the "nameAndNumber" custom parameter; when that parameter is absent, no rows are added.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 *
 * @Description 组织批量调整单，部分组织调整保存提示
 */
public final class AdminOrgBatchBillListTipsPlugin extends HRDataBaseList {

    @Override
    public void beforeBindData(EventObject e) {
        getModel().deleteEntryRows("entryentity", 0);
        List<Map<String, String>> nameAndNumber = (List) getView().getFormShowParameter().getCustomParam("nameAndNumber");
        if (nameAndNumber != null) {
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            // Creating the rows between beginInit and endInit loads them as initial data rather
            // than as user edits; updateView then pushes the filled grid to the client.
            model.beginInit();
            final TableValueSetter vs = new TableValueSetter();
            vs.addField("number", new Object[0]);
            vs.addField("name", new Object[0]);
            // Values follow the field order, number then name; a map missing either key gives a
            // null cell, and rows keep the list's order.
            nameAndNumber.forEach(infoMap ->
                    vs.addRow(new Object[]{infoMap.get("number"), infoMap.get("name")}));
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit();
            getView().updateView("entryentity");
        }
    }

}
