/*
 * Replacement for the maker's admin-org detail constants: the change type of adding an org.
 */
package kd.hr.haos.common.constants;

public interface AdminOrgDetailConstants {
    long ID_CHANGESCENE_ADD = 1010L;
}
