/*
 * Stand-in for the platform's field layout metadata: key, name and widths, turned into the control
 * map the view receives.
 */
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FieldAp {
    private String key;
    private LocaleString name;
    private LocaleString width;
    private LocaleString labelWidth;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public void setLabelWidth(LocaleString labelWidth) {
        this.labelWidth = labelWidth;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("name", name);
        control.put("width", width);
        control.put("labelWidth", labelWidth);
        return control;
    }
}
