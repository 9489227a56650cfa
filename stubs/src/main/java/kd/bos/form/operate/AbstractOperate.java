/*
 * Stand-in for the platform's operation base: its key and options.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private final OperateOption option = OperateOption.create();

    public abstract String getOperateKey();

    public OperateOption getOption() {
        return option;
    }
}
