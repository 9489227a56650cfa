/*
 * Primary keys of the five wizard step definitions, 1010 to 1050 in step order.
 */
package kd.hr.homs.common.constants.fastchg;

/**
 * @Description 补正管控-操作任务常量：处理向导五个步骤定义（homs_orgopsteps）的主键
 */
public interface OrgOperateTaskConstants {
    long STEPS_FIRST = 1010L;
    long STEPS_SECOND = 1020L;
    long STEPS_THIRD = 1030L;
    long STEPS_FOURTH = 1040L;
    long STEPS_FIFTH = 1050L;
}
