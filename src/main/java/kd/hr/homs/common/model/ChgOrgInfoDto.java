/*
 * Mutable pair of org id and parent id; both are boxed Long, so null stands for an unset value.
 */
package kd.hr.homs.common.model;

/**
 * 组织图上选中的组织：组织id与其上级id（都可为空）
 */
public class ChgOrgInfoDto {
    private Long orgId;
    private Long parentId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
