/*
 * Wraps the selected version under an eventArgs field, so the object has the same nesting as the
 * control's event payload.
 */
package kd.hr.homs.common.model;

/**
 * @Description 修订记录界面：自定义控件的事件参数 {"eventArgs":{"orgId":"…"}}
 */
public class OrgReviseRequest {
    private ReviseOrgInfoDto eventArgs;

    public ReviseOrgInfoDto getEventArgs() {
        return eventArgs;
    }

    public void setEventArgs(ReviseOrgInfoDto eventArgs) {
        this.eventArgs = eventArgs;
    }
}
