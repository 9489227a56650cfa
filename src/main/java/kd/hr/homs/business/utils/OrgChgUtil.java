package kd.hr.homs.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * @Description 组织变更公共方法
 */
public final class OrgChgUtil {
    /** 行政组织批量调整单 */
    private static final String BILL_FORM_ID = "homs_orgbatchchgbill";

    private OrgChgUtil() {
    }

    /** 向上查找行政组织批量调整单的视图，没有则为null */
    public static IFormView getView(IFormView view) {
        return getView(view, BILL_FORM_ID);
    }

    /** 向上查找表单标识为 formId 的视图（包括自身），没有则为null */
    public static IFormView getView(IFormView view, String formId) {
        IFormView current = view;
        while (current != null && !formId.equals(current.getFormShowParameter().getFormId())) {
            current = current.getParentView();
        }
        return current;
    }

    /** 将 src 的 field 值（多语言保留全部语言）赋给模型的 prefix + field */
    public static void setValue(IDataModel model, DynamicObject src, String prefix, String field) {
        model.setValue(prefix + field, src.get(field));
    }
}
