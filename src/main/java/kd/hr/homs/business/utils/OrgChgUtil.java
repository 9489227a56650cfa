/*
 * Finds an ancestor form view by form id and copies single fields into a data model. Both public
 * getView overloads reduce to one private walk. The walk starts at the given view and follows
 * getParentView until it meets a form id in the list, returning null when the chain ends.
 */
package kd.hr.homs.business.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * @Description 组织变更公共方法
 */
public final class OrgChgUtil {
    /** 行政组织批量调整单（及其组织图形式） */
    private static final List<String> BILL_FORM_IDS = Arrays.asList("homs_orgbatchchgbill", "homs_orgbatchchart");

    private OrgChgUtil() {
    }

    /** 向上查找行政组织批量调整单的视图，没有则为null */
    public static IFormView getView(IFormView view) {
        return getView(view, BILL_FORM_IDS);
    }

    /** 向上查找表单标识为 formId 的视图（包括自身），没有则为null */
    public static IFormView getView(IFormView view, String formId) {
        return getView(view, Collections.singletonList(formId));
    }

    private static IFormView getView(IFormView view, List<String> formIds) {
        IFormView current = view;
        // The given view itself is checked first, and a null view returns null at once.
        while (current != null && !formIds.contains(current.getFormShowParameter().getFormId())) {
            current = current.getParentView();
        }
        return current;
    }

    /** 将 src 的 field 值（多语言保留全部语言）赋给模型的 prefix + field */
    public static void setValue(IDataModel model, DynamicObject src, String prefix, String field) {
        // For example, prefix "old_" and field "name" set old_name to src's name value exactly as
        // stored.
        model.setValue(prefix + field, src.get(field));
    }
}
