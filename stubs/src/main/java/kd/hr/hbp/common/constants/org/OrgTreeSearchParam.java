/*
 * Replacement for the maker's parameter of an org-tree search, handed through to the lazy loading of
 * the found nodes' paths.
 */
package kd.hr.hbp.common.constants.org;

public class OrgTreeSearchParam {
}
