/*
 * Replacement for the maker's admin-org constants: the admin-org structure project and type standards.
 */
package kd.hr.haos.common.constants.masterdata;

import java.util.Arrays;
import java.util.List;

public interface AdminOrgConstants {
    Long ADMINORG_STRUCT = 1010L;
    /** Org type standards of a group (1010) and a company (1020). */
    List<Long> ADMIN_ORG_TYPE_COMPANY_AND_GROUP = Arrays.asList(1010L, 1020L);
}
