/*
 * Replacement for the maker's permission helper: the custom input that scopes a data-permission
 * query to one structure project.
 */
package kd.hr.haos.business.infrastructure.client.perm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HAOSPermUtils {
    private HAOSPermUtils() {
    }

    public static Map<String, Object> getStructProjectCustomInParam(String propKey, Long structProjectId) {
        List<Long> projects = new ArrayList<>();
        projects.add(structProjectId);
        Map<String, Object> param = new HashMap<>();
        param.put("hr_dataperm_structprojectid_prop_" + propKey, projects);
        return param;
    }
}
