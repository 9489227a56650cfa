/*
 * Reads boolean app parameters of the homs app from the platform parameter cache, either per HR
 * business unit or for org 0. Every method applies the same test: a value is true only when it is
 * Boolean.TRUE or its string form is exactly "1" or "true". So null, "0", "TRUE" and any other
 * text read as false.
 */
package kd.hr.homs.business.infrastructure.client.sysparam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * @Description 组织管理（homs）应用参数
 */
public final class SystemParamHelper {
    private static final String APP_HOMS = "homs";
    /** 是否允许待停用相关变更 */
    private static final String ALLOW_TOBE_DISABLE_CHG = "allowtobedisablechg";
    /** 结构图是否显示全部协作组织 */
    private static final String CHART_SHOW_ALL_COOP_ORG = "chartshowallcooporg";

    private SystemParamHelper() {
    }

    /** 该业务单元（HR组织）是否允许待停用相关变更；未设置时不允许 */
    public static boolean getAllowTobeDisableChg(long orgId) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_HOMS, orgId, ALLOW_TOBE_DISABLE_CHG);
        // For example, Integer 1 gives "1" and so true, while null gives "null" and so false.
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    /** 结构图是否显示全部协作组织（不分业务单元的参数，org为0）；未设置时不显示 */
    public static boolean getChartAllCooperationOrgParameter() {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_HOMS, 0L, CHART_SHOW_ALL_COOP_ORG);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    /** 各业务单元的参数值；未设置时为false */
    public static Map<Long, Boolean> getBatchOrgParameter(Set<Long> orgIds, String name) {
        // One cache lookup per org id; every requested id gets an entry, and an empty set yields
        // an empty map.
        Map<Long, Boolean> result = new HashMap<>(orgIds.size());
        orgIds.forEach(orgId -> {
            Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_HOMS, orgId, name);
            result.put(orgId, Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value)));
        });
        return result;
    }
}
