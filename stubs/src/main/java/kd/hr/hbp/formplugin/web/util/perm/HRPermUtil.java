/*
 * Replacement for the maker's permission helper: the app a form was opened from.
 */
package kd.hr.hbp.formplugin.web.util.perm;

import kd.bos.form.FormShowParameter;

public final class HRPermUtil {
    private HRPermUtil() {
    }

    public static String getAppIdFromShowParam(FormShowParameter parameter) {
        return parameter == null ? null : parameter.getAppId();
    }
}
