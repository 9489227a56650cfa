/*
 * Builds the payload maps sent to the org development map control, and shows or hides the form's
 * loading mask. Every public builder ends in buildResultData, which always fills the same six
 * keys: data, eventName, eventStatus, code, errorMessage and dataTime. Success paths use code
 * "200" with an empty error message, while the error path uses "500" with null data. The two
 * common-success builders chain down to buildSuccessResultData, so they always report eventStatus
 * "update".
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 发给组织发展地图控件的数据：data、eventName、eventStatus、code、errorMessage、dataTime
 */
public class ResultDataHelper {

    private static final String SUCCESS_CODE = "200";
    private static final String ERROR_CODE = "500";
    private static final String UPDATE = "update";

    public static Map<String, Object> buildInitSuccessData(NewInitData initData) {
        // Init uses "init" as both event name and status; the other successes report "update".
        return buildResultData(initData, "init", "init", SUCCESS_CODE, "");
    }

    public static Map<String, Object> buildSuccessResultData(Object data, String eventName) {
        return buildResultData(data, eventName, UPDATE, SUCCESS_CODE, "");
    }

    public static Map<String, Object> buildCommonSuccessData(Map<String, Object> data, String eventName) {
        return buildSuccessResultData(data, eventName);
    }

    public static Map<String, Object> buildSuccessCommonResultData(Map<String, Object> data, String eventName) {
        return buildCommonSuccessData(data, eventName);
    }

    public static Map<String, Object> buildErrorInfoResultData(String errorInfo, String eventName, String eventStatus) {
        return buildResultData(null, eventName, eventStatus, ERROR_CODE, errorInfo);
    }

    private static Map<String, Object> buildResultData(Object data, String eventName, String eventStatus, String code,
        String errorMessage) {
        // A capacity of 8 holds the six entries without resizing under the default 0.75 load
        // factor (8 × 0.75 = 6).
        Map<String, Object> result = new HashMap<>(8);
        result.put("data", data);
        result.put("eventName", eventName);
        result.put("eventStatus", eventStatus);
        result.put("code", code);
        result.put("errorMessage", errorMessage);
        // dataTime is stamped when the map is built, so two calls made at different moments carry
        // different times.
        result.put("dataTime", new Date());
        return result;
    }

    public static void showLoading(IFormView view) {
        // The loading text is loaded through ResManager under key ResultDataHelper_0, so it
        // follows the user's language; hideLoading removes the mask again.
        view.showLoading(new LocaleString(ResManager.loadKDString("数据加载中...", "ResultDataHelper_0",
            "odc-homs-formplugin")));
    }

    public static void hideLoading(IFormView view) {
        view.hideLoading();
    }
}
