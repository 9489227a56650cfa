/*
 * Stand-in for the platform's form view, as the plug-ins see it.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    /** The view of the main page this view is shown in. */
    IFormView getMainView();

    void updateView(String key);

    void setEnable(Boolean enable, int row, String... keys);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    /** The open view with that page id, or null. */
    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    /** Sends a view's pending client actions; the stand-in has nothing pending. */
    void sendFormAction(IFormView view);

    void setStatus(OperationStatus status);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    /** Asks the client to call back clientCallBack under that name after the delay (ms). */
    void addClientCallBack(String name, int milliseconds);

    void showLoading(ILocaleString message);

    void hideLoading();

    <T> T getService(Class<T> type);

    void setFormTitle(LocaleString title);

    void updateView();
}
