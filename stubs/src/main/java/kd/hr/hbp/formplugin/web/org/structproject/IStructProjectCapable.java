/*
 * Replacement for the maker's structure-project capability of an org tree: whether the tree is cut
 * by a structure project.
 */
package kd.hr.hbp.formplugin.web.org.structproject;

public interface IStructProjectCapable {
    boolean enableStructProjectCode();
}
