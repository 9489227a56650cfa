/*
 * Replacement for the maker's admin-org constants: the admin-org structure project.
 */
package kd.hr.haos.common.constants.masterdata;

public interface AdminOrgConstants {
    Long ADMINORG_STRUCT = 1010L;
}
