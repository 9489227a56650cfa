/*
 * Replacement for the maker's structure-project capability of a tree without structure projects.
 */
package kd.hr.hbp.formplugin.web.org.structproject.imp;

import kd.hr.hbp.formplugin.web.org.structproject.IStructProjectCapable;

public class DefaultNoStructProjectProcessor implements IStructProjectCapable {
    @Override
    public boolean enableStructProjectCode() {
        return false;
    }
}
