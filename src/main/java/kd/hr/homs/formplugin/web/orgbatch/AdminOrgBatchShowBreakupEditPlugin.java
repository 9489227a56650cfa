/*
 * Closes the breakup display form when its confirm operation finishes, returning the termination
 * detail and a confirmation flag to the parent form; other operations only run the base handling.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 拆分显示撤销动态表插件
 *
 */
public final class AdminOrgBatchShowBreakupEditPlugin extends HRDataBaseEdit {

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String opKey = afterDoOperationEventArgs.getOperateKey();
		if (HRStringUtils.equals(opKey, "confirm")) {
			Map<String, Object> result = new HashMap<>(8);
			//返回撤销明细及是否确认
			result.put("terminationdetail", getModel().getDataEntity().get("terminationdetail"));
			// isconfirm is always true here, since this branch runs only for confirm.
			result.put("isconfirm", true);
			getView().returnDataToParent(result);
			getView().close();
		}
	}
}
