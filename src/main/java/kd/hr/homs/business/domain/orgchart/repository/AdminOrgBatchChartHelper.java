/*
 * Checks organizations picked on the batch bill's org chart before they join a split. It first
 * gathers every organization id the bill already uses: split sources and targets, and all merge
 * targets and sources. Split rows whose origin id equals splitOriginId are skipped, so an edited
 * split does not conflict with itself. Each candidate then adds at most one localized message, and
 * an empty list means all passed.
 */
package kd.hr.homs.business.domain.orgchart.repository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.homs.common.model.OrgChartCheckVO;

/**
 * 批量调整单组织图的校验
 */
public final class AdminOrgBatchChartHelper {
    private AdminOrgBatchChartHelper() {
    }

    /** 拆分校验：拆分前后的组织不能已停用，也不能已在本单其他合并或拆分中（编辑中的拆分除外） */
    public static List<String> checkSplitOrg(DynamicObject bill, List<OrgChartCheckVO> orgs, Long splitOriginId) {
        Set<Long> used = new HashSet<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_split")) {
            // A null splitOriginId means a new split, so every existing split row counts as used.
            if (splitOriginId == null || row.getLong("split_origin_id") != splitOriginId) {
                used.add(row.getLong("to_split_org.id"));
                row.getDynamicObjectCollection("split_target_org").forEach(org -> used.add(org.getLong("fbasedataid.id")));
            }
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity_merge")) {
            used.add(row.getLong("merge_target_org.id"));
            row.getDynamicObjectCollection("to_merge_org").forEach(org -> used.add(org.getLong("fbasedataid.id")));
        }
        List<String> errors = new ArrayList<>();
        for (OrgChartCheckVO org : orgs) {
            // The disabled check comes first, so a disabled organization that is also used
            // elsewhere gets only the disabled message.
            if ("0".equals(org.getEnable())) {
                errors.add(ResManager.loadKDString("行政组织“%s”已停用。", "AdminOrgBatchChartHelper_0",
                    "odc-homs-business", org.getText()));
            } else if (used.contains(org.getOrgId())) {
                errors.add(ResManager.loadKDString("行政组织“%s”已在本单其他合并或拆分中。", "AdminOrgBatchChartHelper_1",
                    "odc-homs-business", org.getText()));
            }
        }
        return errors;
    }
}
