/*
 * Replacement for the maker's business-unit list template: the list shows only rows whose
 * controlled fields' admin orgs belong to an HR business unit the user may work in (perm_hrorg).
 */
package kd.hr.haos.formplugin.web.adminorg.template;

import java.util.Set;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public abstract class AbstractBUListPlugin extends HRDataBaseList {
    /** The admin-org fields whose business unit ("<field>.org") is controlled. */
    protected abstract Set<String> getCtrlBUFieldSet();

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        HasPermOrgResult perm = OrgPermHelper.getHRPermOrg(getView().getEntityId());
        if (!perm.hasAllOrgPerm()) {
            for (String field : getCtrlBUFieldSet()) {
                e.getQFilters().add(new QFilter(field + ".org", "in", perm.getHasPermOrgs()));
            }
        }
    }
}
