/*
 * Mutable argument for matching org colors by a card style's rules: the admin org ids and the card
 * style id, both held as strings.
 */
package kd.hr.homs.common.model;

import java.util.List;

/**
 * 按卡片样式的配色规则匹配组织颜色的参数
 */
public class OrgChartColorMatchBo {
    private List<String> adminOrgIdList;
    private String cardStyleId;

    public void setAdminOrgIdList(List<String> adminOrgIdList) {
        this.adminOrgIdList = adminOrgIdList;
    }

    public String getCardStyleId() {
        return cardStyleId;
    }

    public void setCardStyleId(String cardStyleId) {
        this.cardStyleId = cardStyleId;
    }
}
