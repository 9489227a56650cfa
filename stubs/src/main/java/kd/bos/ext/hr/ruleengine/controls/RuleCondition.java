/*
 * Stand-in for the rule-engine condition editor control.
 */
package kd.bos.ext.hr.ruleengine.controls;

public class RuleCondition extends RuleControl {
}
