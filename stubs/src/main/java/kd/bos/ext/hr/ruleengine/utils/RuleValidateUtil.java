/*
 * Stand-in for the rule-engine validation: a condition is valid when it is a JSON object whose
 * "conditionList" holds at least one condition with a value.
 */
package kd.bos.ext.hr.ruleengine.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;

public final class RuleValidateUtil {
    private RuleValidateUtil() {
    }

    public static RuleValidateInfo validCondition(String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return new RuleValidateInfo(false, "empty condition");
        }
        try {
            JSONArray list = JSON.parseObject(condition).getJSONArray("conditionList");
            if (list == null || list.isEmpty()) {
                return new RuleValidateInfo(false, "no condition");
            }
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (item.get("value") == null || item.getString("value").isEmpty()) {
                    return new RuleValidateInfo(false, "condition without value");
                }
            }
            return new RuleValidateInfo(true, null);
        } catch (JSONException | ClassCastException e) {
            return new RuleValidateInfo(false, e.getMessage());
        }
    }
}
