/*
 * Replacement for the maker's entry import validator slots.
 */
package kd.hrmp.hies.multientry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
