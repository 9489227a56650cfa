package kd.hr.homs.business.infrastructure.client.sysparam;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 组织管理（homs）应用参数；系统参数：参数键的全局值（org为0）与各业务单元的值
 */
public final class SystemParamHelper {
    private static final String APP_HOMS = "homs";
    /** 是否允许待停用相关变更 */
    private static final String ALLOW_TOBE_DISABLE_CHG = "allowtobedisablechg";
    private static final HRBaseServiceHelper SYS_PARAM = new HRBaseServiceHelper("bos_sysparam");
    private static final String CHART_SHOW_ALL_COOP_ORG = "chartshowallcooporg";

    private SystemParamHelper() {
    }

    /** 该业务单元（HR组织）是否允许待停用相关变更；未设置时不允许 */
    public static boolean getAllowTobeDisableChg(long orgId) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_HOMS, orgId, ALLOW_TOBE_DISABLE_CHG);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    /**
     * 结构图是否显示全部协作组织（全局参数）
     */
    public static boolean getChartAllCooperationOrgParameter() {
        DynamicObject row = SYS_PARAM.queryOriginalOne("value",
            new QFilter[] {new QFilter("key", "=", CHART_SHOW_ALL_COOP_ORG), new QFilter("org", "=", 0L)});
        return row != null && row.getBoolean("value");
    }

    /**
     * 各业务单元的参数值，未设置时为false
     */
    public static Map<Long, Boolean> getBatchOrgParameter(Set<Long> orgIds, String key) {
        Map<Long, Boolean> result = new HashMap<>(orgIds.size());
        orgIds.forEach(orgId -> result.put(orgId, Boolean.FALSE));
        for (DynamicObject row : SYS_PARAM.queryOriginalArray("org,value",
            new QFilter[] {new QFilter("key", "=", key), new QFilter("org", "in", orgIds)})) {
            result.put(row.getLong("org"), row.getBoolean("value"));
        }
        return result;
    }
}
