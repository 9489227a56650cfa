/*
 * Supplies the single field key "adminorg" as the set of HR fields that the inherited
 * field-validation logic works on.
 */
package kd.hr.homs.formplugin.web.ext;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.hr.hbp.formplugin.web.AbstractHRFieldValidateBillPlugin;

public class HRFieldValidateBillExtPlugin extends AbstractHRFieldValidateBillPlugin {
    @Override
    public Set<String> getHRFields() {
        return Sets.newHashSet("adminorg");
    }

}
