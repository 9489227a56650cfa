/*
 * Replacement for the maker's admin-org header plug-in: before binding it shows the name of the org
 * passed as currentObjectPKId (its current version) and keeps the ids of the org's charge persons
 * (haos_chargeperson) in the page cache under "moreap", empty when it has none.
 */
package kd.hr.haos.formplugin.web.adminorg;

import java.util.Arrays;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgTopInfoPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        Object boId = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (boId == null) {
            return;
        }
        long orgId = Long.parseLong(boId.toString());
        DynamicObject org = new HRBaseServiceHelper("haos_adminorgdetail").queryOne("name",
            new QFilter("boid", "=", orgId).and("iscurrentversion", "=", "1").toArray());
        if (org != null) {
            getModel().setValue("orgname", org.getString("name"));
        }
        DynamicObject[] persons = new HRBaseServiceHelper("haos_chargeperson").query("id",
            new QFilter("adminorg", "=", orgId).toArray());
        getPageCache().put("moreap",
            Arrays.stream(persons).map(p -> String.valueOf(p.getPkValue())).collect(Collectors.joining(",")));
    }
}
