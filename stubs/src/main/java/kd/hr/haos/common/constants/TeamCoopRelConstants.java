/*
 * Replacement for the maker's team cooperation constants: the affiliation relation type.
 */
package kd.hr.haos.common.constants;

public interface TeamCoopRelConstants {
    Long AFFILIATION_ID = 1010L;
}
