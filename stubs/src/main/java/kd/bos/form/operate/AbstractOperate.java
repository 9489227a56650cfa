/*
 * Stand-in for the platform's operation base: its key and options.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private OperateOption option = OperateOption.create();

    public abstract String getOperateKey();

    public OperateOption getOption() {
        return option;
    }

    /** Host side: the option the operation hands to the server side. */
    public void setOption(OperateOption option) {
        this.option = option;
    }
}
