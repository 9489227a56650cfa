/*
 * Stand-in for the platform's filter panel of a list; it keeps the tips added to it.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;

public class FilterContainer extends Control implements TipsSupport {
    private final List<Tips> tips = new ArrayList<>();

    @Override
    public void addTips(Tips tip) {
        tips.add(tip);
    }

    public List<Tips> getTips() {
        return tips;
    }
}
