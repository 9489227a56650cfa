/*
 * Replacement for the maker's validator order: a custom validator runs after the import's own checks.
 */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    AFTER
}
