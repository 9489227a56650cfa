/*
 * Immutable row for the split check: id, display text and enable state are fixed in the
 * constructor and only read afterwards, with enable kept as a string.
 */
package kd.hr.homs.common.model;

/**
 * 拆分校验的组织：id、名称与启用状态
 */
public class OrgChartCheckVO {
    private final Long orgId;
    private final String text;
    private final String enable;

    public OrgChartCheckVO(Long orgId, String text, String enable) {
        this.orgId = orgId;
        this.text = text;
        this.enable = enable;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getText() {
        return text;
    }

    public String getEnable() {
        return enable;
    }
}
