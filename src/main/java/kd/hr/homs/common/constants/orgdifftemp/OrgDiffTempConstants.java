package kd.hr.homs.common.constants.orgdifftemp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants of the org difference template.
 */
public interface OrgDiffTempConstants {
    /**
     * Org-controlled base-data entity to the template field that refers to it; each field is used
     * once. These fields are filtered by the template's managing org and cleared when it changes.
     */
    Map<String, String> BASE_DATA_MAP = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {
        {
            put("haos_adminorgtype", "adminorgtype");
            put("haos_adminorglayer", "adminorglayer");
            put("haos_adminorgfunction", "adminorgfunction");
            put("hbss_lawentity", "corporateorg");
        }
    });
}
