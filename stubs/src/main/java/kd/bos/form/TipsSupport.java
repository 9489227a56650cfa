/*
 * Stand-in for the platform's controls that carry hint tips.
 */
package kd.bos.form;

import kd.bos.entity.Tips;

public interface TipsSupport {
    void addTips(Tips tips);
}
