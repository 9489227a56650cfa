package kd.hr.homs.common.constants.config;

/**
 * @Description 业务规则配置常量
 */
public interface BusinessRuleConfigConstants {
}
