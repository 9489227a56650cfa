/*
 * Stand-in for the platform's "do nothing" operation: it touches no data itself; only the
 * operation's server-side plug-ins act.
 */
package kd.bos.entity.operate;

import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, IFormView view) {
        super(operateKey, view);
    }
}
