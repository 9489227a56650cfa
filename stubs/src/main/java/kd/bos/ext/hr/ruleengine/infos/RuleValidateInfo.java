/*
 * Stand-in for the rule-engine validation result.
 */
package kd.bos.ext.hr.ruleengine.infos;

public class RuleValidateInfo {
    private final boolean success;
    private final String message;

    public RuleValidateInfo(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
