/*
 * Replacement for the maker's HR bill edit plug-in base.
 */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
