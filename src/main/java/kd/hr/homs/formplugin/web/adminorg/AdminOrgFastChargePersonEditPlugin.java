/*
 * Fills two containers of the host form once its data is bound: "topinfo" gets a view-only header
 * form for the administrative organization, and "chargepersonpanel" gets an embedded charge-person
 * list. Both children are built from the custom parameters the host was opened with. The caller
 * must therefore pass "adminorg" as a value that parses as a long, and may also pass "org" and
 * "structproject".
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class AdminOrgFastChargePersonEditPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        // 显示顶部信息
        this.showTop();
        // 显示列表
        showList();
    }

    private void showList() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("chargepersonpanel");
        listShowParameter.setFormId("hr_list");
        listShowParameter.setBillFormId("haos_chargeperson");
        listShowParameter.setLookUp(false);
        Object adminOrg = this.getView().getFormShowParameter().getCustomParam("adminorg");
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        // Without "adminorg" the list opens with no organization filter at all, and "org" is
        // forwarded only when present.
        if (adminOrg != null) {
            listShowParameter.setCustomParam("adminorg", adminOrg);
            // Parsing through toString accepts both "123" and 123L; a non-numeric value throws
            // NumberFormatException before the list is shown.
            QFilter qFilter = new QFilter("adminorg", "=", Long.parseLong(adminOrg.toString()));
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
        if (org != null) {
            listShowParameter.setCustomParam("org", org);
        }
        this.getView().showForm(listShowParameter);
    }

    private void showTop() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("topinfo");
        formShowParameter.setFormId("haos_orgdetailtopinfo");
        formShowParameter.setCustomParam("structproject", this.getView().getFormShowParameter().getCustomParam("structproject"));
        formShowParameter.setCustomParam("visableChange", "false");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParam("custom_parent_f7_prop", "boid");
        Object adminOrg = this.getView().getFormShowParameter().getCustomParam("adminorg");
        // Unlike the list, the header always receives this key, even when the organization id is
        // null.
        formShowParameter.setCustomParam("currentObjectPKId", adminOrg);
        formShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(formShowParameter);
    }


}
