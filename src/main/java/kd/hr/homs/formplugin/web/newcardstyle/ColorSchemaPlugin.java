/*
 * Lets the user build a color scheme: a rule condition plus one color, chosen from five preset
 * labels or typed as a custom code. beforeBindData sets up the rule control from the
 * colordimension parameter. A click on a preset label stores that label's key in the page cache,
 * and each edit of the custom code is checked against a color pattern. Both paths repaint the
 * colorlabelap200 preview through its bc metadata. On OK the condition is validated and saved as a
 * policy, then returned to the parent with the chosen color before the form closes.
 */
package kd.hr.homs.formplugin.web.newcardstyle;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.ext.hr.ruleengine.controls.RuleControl;
import kd.bos.ext.hr.ruleengine.infos.RuleValidateInfo;
import kd.bos.ext.hr.ruleengine.utils.RuleValidateUtil;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.haos.common.util.protype.IProType;
import kd.hr.haos.common.util.protype.imp.ProType;
import kd.hr.homs.business.domain.orgchart.service.OrgChartPolicyService;
import kd.hr.homs.common.model.ColorSchemaBo;

/**
 * @Description 配色方案插件
 */
public final class ColorSchemaPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    private static final String RULECONDITIONAP = "ruleconditionap";

    /**
     * 页面缓存中存放当前选择的预设颜色标签 key
     */
    private static final String SELECT_COLOR_CONTROL_KEY = "select_color_control_key";

    /**
     * 用户自定义颜色输入框的 key
     */
    private static final String KEY_COLOR_USER_INPUT = "coloruserinput";

    /**
     * 预设颜色标签 key 前缀
     */
    private static final String KEY_PREFIX_COLOR_LABEL = "colorlabelap";

    /**
     * 用户自定义颜色标签
     */
    private static final String KEY_COLOR_LABEL_USER = "colorlabelap100";

    /**
     * 颜色选择状态展示
     */
    private static final String KEY_COLOR_LABEL_SELECTED = "colorlabelap200";

    /**
     * 是否是自定义颜色
     */
    private static final String KEY_CUSTOM_COLOR_CHECKBOX = "customcolorcheckbox";


    /**
     * 预设颜色key、value
     */
    private IProType<Map<String, String>> apVsColorMap = new ProType<>();

    /**
     * The supplier given to apVsColorMap.get builds a map from the preset labels colorlabelap1..5
     * to hex codes; #276ff5 also serves as the fallback color in getSelectColor.
     */
    private Map<String, String> getApVsColorMap() {
        return apVsColorMap.get(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("colorlabelap1", "#276ff5");
            map.put("colorlabelap2", "#16b8b1");
            map.put("colorlabelap3", "#1ba854");
            map.put("colorlabelap4", "#ff991c");
            map.put("colorlabelap5", "#e65e67");
            return map;
        });
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button okButton = this.getView().getControl(BTN_OK);
        okButton.addClickListener(this);
        // 循环注册监听颜色lable
        for (int i = 1; i < 6; i++) {
            // Only labels 1 to 5 get a listener here, so colorlabelap100 and colorlabelap200 are
            // not registered as click sources even though their keys share the prefix.
            Label colorLabel = this.getControl(KEY_PREFIX_COLOR_LABEL + i);
            colorLabel.addClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String colorDimension =
            this.getView().getFormShowParameter().getCustomParam("colordimension");
        if (colorDimension != null) {
            // A dimension other than "1" or "2" leaves the scene id at 0, and that 0 is still
            // passed to the rule control.
            long ruleSceneId = 0L;
            if (colorDimension.equals("1")) {
                ruleSceneId = 1891380309275109376L;
            } else if (colorDimension.equals("2")) {
                ruleSceneId = 1898666026321598464L;
            }
            // The rule is null here, so initControl sets only the app and the scene and leaves the
            // control's value as it is.
            this.initControl(ruleSceneId, null);
        }
    }

    private void initControl(long ruleScene, String rule) {
        RuleControl ruleControl = this.getRuleCondition();
        // 设置业务应用
        ruleControl.setBizApp("217WYC/L9U7E");
        // 设置规则所属场景
        ruleControl.setScene(String.valueOf(ruleScene));
        if (StringUtils.isNotEmpty(rule)) {
            ruleControl.setValue(rule);
        }
    }

    private RuleCondition getRuleCondition() {
        return this.getControl(RULECONDITIONAP);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String itemKey = ((Control) evt.getSource()).getKey();
        // The form closes only when the condition validates; otherwise a tip is shown and the form
        // stays open.
        if (BTN_OK.equals(itemKey)) {
            boolean check = this.checkAndShowTips();
            if (check) {
                this.closeAndReturnData();
            }
        } else if (itemKey != null && itemKey.contains(KEY_PREFIX_COLOR_LABEL)) {
            // 用户是否是自定义颜色code
            boolean customColorCheckbox = getCustomColorCheckbox();
            // 选择自定义颜色时，点击预设颜色不改变已选颜色
            if (!customColorCheckbox) {
                // 选择的颜色，自动更新
                this.getView().getPageCache().put(SELECT_COLOR_CONTROL_KEY, itemKey);
                // The preview's background is set to the color that getSelectColor maps from the
                // label key just cached.
                Map<String, Object> param = new HashMap<>();
                param.put("bc", getSelectColor());
                this.getView().updateControlMetadata(KEY_COLOR_LABEL_SELECTED, param);
            }
        }
    }

    private boolean checkAndShowTips() {
        RuleCondition ruleCondition = this.getRuleCondition();
        String conditionJson = ruleCondition.getValue();
        // Any failed validation result gets the same tip, which speaks of an empty condition.
        RuleValidateInfo conditionInfo = RuleValidateUtil.validCondition(conditionJson);
        if (!conditionInfo.isSuccess()) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("配色方案条件值不能为空，请填写。", "ColorSchemaPlugin_0",
                    "odc-homs-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 判断颜色编码的正则
     */
    private boolean isColorCodeMatches(String userInputColor) {
        // matches needs the whole string to fit: a hash and three or six hex digits. So "#abc"
        // and "#276ff5" pass, while "#", "#12345g", two or seven digits fail.
        return userInputColor.matches("#([a-fA-F0-9]{3}|[a-fA-F0-9]{6})");
    }

    /**
     * 返回数据
     */
    private void closeAndReturnData() {
        // The condition is read twice: once as the rule text that is returned, and once for the
        // policy that addPolicy stores. The policy id and the color from getSelectColor then go
        // into the returned ColorSchemaBo.
        String filterCondition = this.getRuleCondition().getValue();
        OrgChartPolicyService orgChartPolicyService = new OrgChartPolicyService();
        Long policyId = orgChartPolicyService.addPolicy(this.getRuleCondition().getValue());
        ColorSchemaBo colorSchemaBo = new ColorSchemaBo();
        colorSchemaBo.setRuleId(policyId);
        colorSchemaBo.setRule(filterCondition);
        colorSchemaBo.setColor(this.getSelectColor());
        this.getView().returnDataToParent(colorSchemaBo);
        this.getView().close();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // 用户输入颜色变动
        if (KEY_COLOR_USER_INPUT.equals(key)) {
            // Only the first change row is used; its old value is what gets restored when the new
            // input is rejected.
            ChangeData changeData = e.getChangeSet()[0];

            // The check runs on the "#"-prefixed value, so typing 276ff5 is checked as #276ff5 and
            // kept, while "zz" is reset to the previous input.
            if (!this.isColorCodeMatches(this.getUserInputColor())) {
                this.getModel().getDataEntity().set(KEY_COLOR_USER_INPUT, changeData.getOldValue());
            }

            // In preset mode the typed code is stored, but the preview keeps showing the preset
            // color.
            boolean customColorCheckbox = getCustomColorCheckbox();
            if (customColorCheckbox) {
                Map<String, Object> param = new HashMap<>();
                String userColor = getUserInputColor();
                param.put("bc", userColor);
                this.getView().updateControlMetadata(KEY_COLOR_LABEL_SELECTED, param);
            }
        }
    }

    /**
     * 获取用户输入颜色
     */
    private String getUserInputColor() {
        // A missing leading "#" is added, so "abc" becomes "#abc".
        String userInputColorCode = this.getModel().getDataEntity().getString(KEY_COLOR_USER_INPUT);
        String afterConcat;
        if (!userInputColorCode.startsWith("#")) {
            afterConcat = "#" + userInputColorCode;
        } else {
            afterConcat = userInputColorCode;
        }
        return afterConcat;
    }

    /**
     * 获取自定义颜色选中值
     */
    private boolean getCustomColorCheckbox() {
       return this.getModel().getDataEntity().getBoolean(KEY_CUSTOM_COLOR_CHECKBOX);
    }


    /**
     * 获取选中颜色
     */
    private String getSelectColor() {
        // Custom mode returns the typed code, or #276ff5 when no valid code was typed. Preset mode
        // maps the last clicked label key from the page cache, falling back to #276ff5 when no
        // label has been clicked or the key is unknown.
        boolean customColorCheckbox = getCustomColorCheckbox();
        if (customColorCheckbox) {
            String userColor = getUserInputColor();
            if (!this.isColorCodeMatches(userColor)) {
                userColor = "#276ff5";
            }
            return userColor;
        } else {
            String selectControlKey = this.getView().getPageCache().get(SELECT_COLOR_CONTROL_KEY);
            return getApVsColorMap().getOrDefault(selectControlKey, "#276ff5");
        }
    }

}
