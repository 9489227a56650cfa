/*
 * Mutable bean tying a color to a rule condition text and that rule's id; the id is a boxed Long
 * that may be null, and the color is stored as given.
 */
package kd.hr.homs.common.model;

/**
 * @Description 配色方案：规则条件、其策略id与颜色
 */
public class ColorSchemaBo {
    private Long ruleId;
    private String rule;
    private String color;

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
