/*
 * Replacement for the maker's helper that maps a form to its data entity, from the form metadata.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.host.Meta;

public final class QueryEntityServiceHelper {
    private QueryEntityServiceHelper() {
    }

    public static String getDataEntityNumber(String formId) {
        Meta.FormMeta form = Meta.form(formId);
        return form == null ? formId : form.getEntity();
    }
}
