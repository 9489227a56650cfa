/*
 * Mutable holder of an older card style: a top border color string and the chosen fields as
 * fastjson objects.
 */
package kd.hr.homs.common.model;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版卡片样式：顶部边框颜色与所选字段
 */
public class CardStyle {
    private String topbordercolor;
    /**
     * The list starts empty, so the getter returns null only after a null has been set.
     */
    private List<JSONObject> cardStyleSelectFields = new ArrayList<>();

    public String getTopbordercolor() {
        return topbordercolor;
    }

    public void setTopbordercolor(String topbordercolor) {
        this.topbordercolor = topbordercolor;
    }

    public List<JSONObject> getCardStyleSelectFields() {
        return cardStyleSelectFields;
    }

    public void setCardStyleSelectFields(List<JSONObject> cardStyleSelectFields) {
        this.cardStyleSelectFields = cardStyleSelectFields;
    }
}
