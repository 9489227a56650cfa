/*
 * Helpers for the org chart list popup whose rows live in entryentity: one enables the change
 * reason field per row, the other narrows that field's lookup for one row.
 */
package kd.hr.homs.business.domain.orgbatch.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;

/**
 * 组织图上调整上级、停用的列表弹窗（分录 entryentity）的公共方法
 */
public final class OrgBatchBillChartListHelper {
    private OrgBatchBillChartListHelper() {
    }

    /** 没有变动场景的行不能选变动原因 */
    public static void setFieldEnable(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int row = 0; row < rows.size(); row++) {
            // Set row by row on each call, so the enable state follows the current scene values; a
            // row without a scene gets its reason field disabled.
            view.setEnable(rows.get(row).getDynamicObject("changescene") != null, row, "changereason");
        }
    }

    /** 变动原因只能选该行场景下、组织范围内启用的原因 */
    public static void setChangeReasonF7Filter(BeforeF7SelectEvent event, int row, IFormView view) {
        // The row index comes from the caller and must be valid for entryentity; allowed ids are
        // the row scene's reason list, left empty when the row has no scene.
        DynamicObject entry = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(row);
        List<Long> reasonIds = new ArrayList<>();
        DynamicObject scene = entry.getDynamicObject("changescene");
        if (scene != null) {
            scene.getDynamicObjectCollection("changereason").forEach(r -> reasonIds.add(r.getLong("fbasedataid.id")));
        }
        event.getCustomQFilters().add(new QFilter("id", "in", reasonIds));
        event.getCustomQFilters().add(new QFilter("enable", "=", "1"));
        // The organization scope filter is always added, built from the row's org id as a
        // one-element list; only enabled reasons are offered.
        event.getCustomQFilters().add(BaseDataHelper.getBaseDataFilter("haos_orgchangereason",
            Collections.singletonList(entry.getLong("org.id"))));
    }
}
