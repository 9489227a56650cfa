package kd.hr.homs.business.domain.orgdifftemp.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;

/**
 * Field state, reactions and filters of the org difference template's edit form, and the root
 * template org.
 */
public final class OrgDiffTempHelper {
    private static final String TEMP_ENTITY = "homs_orgdifftemp";
    private static final String STRUCT_ENTITY = "homs_orgdiffstruct";
    /** Fields of the edit form that get a hover tip from the prompt service. */
    private static final String[] TIPS_FIELDS = {"adminorgtype", "corporateorg", "index"};

    private OrgDiffTempHelper() {
    }

    /**
     * Id of the root template org: the org of the structure row without a parent, or 0 when there
     * is none.
     */
    public static long queryDiffTempRootOrgId() {
        DynamicObject[] roots = new HRBaseServiceHelper(STRUCT_ENTITY).queryOriginalArray("adminorg.id",
            new QFilter[] {new QFilter("parentorg", "is null", null)});
        return roots.length == 0 ? 0L : roots[0].getLong("adminorg.id");
    }

    /** Adds the prompt service's hover tip, if it has one, to each tipped field of the form. */
    public static void setTips(IFormView view) {
        for (String field : TIPS_FIELDS) {
            AdminOrgFastChgHelper.setTips(field, view, TEMP_ENTITY);
        }
    }

    /** A template with a parent but no index yet gets the next index among the parent's children. */
    public static void setIndexBefore(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject parent = model.getDataEntity().getDynamicObject("parentorg");
        if (parent != null && model.getDataEntity().getInt("index") == 0) {
            model.setValue("index", nextIndex(parent.getLong("id"), model.getDataEntity().getLong("id")));
        }
    }

    /** The to-be-disabled date can be edited only while the to-be-disabled flag is on. */
    public static void setToBeDisableDateEnable(IFormView view) {
        view.setEnable(view.getModel().getDataEntity().getBoolean("tobedisableflag"), "tobedisabledate");
    }

    /** A new country clears a city of another country. */
    public static void propChgForCountryArea(PropertyChangedArgs args, IDataModel model) {
        DynamicObject area = (DynamicObject) args.getChangeSet()[0].getNewValue();
        DynamicObject city = model.getDataEntity().getDynamicObject("city");
        if (city != null && (area == null || city.getLong("country.id") != area.getLong("id"))) {
            model.setValue("city", null);
        }
    }

    /** A city sets the country it lies in. */
    public static void propChgForCity(PropertyChangedArgs args, IDataModel model) {
        DynamicObject city = (DynamicObject) args.getChangeSet()[0].getNewValue();
        if (city != null && city.getDynamicObject("country") != null
            && city.getLong("country.id") != model.getDataEntity().getLong("companyarea.id")) {
            model.setValue("companyarea", city.getDynamicObject("country"));
        }
    }

    /** The to-be-disabled flag unlocks its date; turning it off clears and locks the date. */
    public static void propChgForToBeDisableFlag(PropertyChangedArgs args, IFormView view) {
        boolean flag = Boolean.TRUE.equals(args.getChangeSet()[0].getNewValue());
        if (!flag) {
            view.getModel().setValue("tobedisabledate", null);
        }
        view.setEnable(flag, "tobedisabledate");
    }

    /** A new parent gives the template the next index among that parent's children. */
    public static void propChgForParentOrg(PropertyChangedArgs args, IFormView view) {
        DynamicObject parent = (DynamicObject) args.getChangeSet()[0].getNewValue();
        if (parent != null) {
            view.getModel().setValue("index",
                nextIndex(parent.getLong("id"), view.getModel().getDataEntity().getLong("id")));
        }
    }

    /** The city picker offers the cities of the chosen country. */
    public static void setCityF7Filter(BeforeF7SelectEvent event, IDataModel model) {
        DynamicObject area = model.getDataEntity().getDynamicObject("companyarea");
        if (area != null) {
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("country", "=", area.getLong("id")));
            event.setCustomQFilters(filters);
        }
    }

    private static int nextIndex(long parentId, long selfId) {
        QFilter filter = new QFilter("parentorg", "=", parentId).and("id", "!=", selfId);
        int max = 0;
        for (DynamicObject child : new HRBaseServiceHelper(TEMP_ENTITY).queryOriginalArray("index", filter.toArray())) {
            max = Math.max(max, child.getInt("index"));
        }
        return max + 1;
    }
}
