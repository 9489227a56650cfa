/*
 * Replacement for the maker's org-tree template helper.
 */
package kd.hr.hbp.business.servicehelper.org;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class TreeTemplateHelper {
    private TreeTemplateHelper() {
    }

    public static LocalDate date2LocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
