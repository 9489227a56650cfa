package kd.hr.homs.business.infrastructure.client.sysparam;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * @Description 组织管理（homs）应用参数
 */
public final class SystemParamHelper {
    private static final String APP_HOMS = "homs";
    /** 是否允许待停用相关变更 */
    private static final String ALLOW_TOBE_DISABLE_CHG = "allowtobedisablechg";

    private SystemParamHelper() {
    }

    /** 该业务单元（HR组织）是否允许待停用相关变更；未设置时不允许 */
    public static boolean getAllowTobeDisableChg(long orgId) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(APP_HOMS, orgId, ALLOW_TOBE_DISABLE_CHG);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }
}
