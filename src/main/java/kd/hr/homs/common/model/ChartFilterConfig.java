/*
 * Plain bean for one filter field of the org development map, with code, name, type and identifier
 * held as strings that are null until set. The shared DEFAULT_FILTER_IDENTIFIER list is
 * unmodifiable, so adding to it throws UnsupportedOperationException. Contains checks against it
 * are exact and case-sensitive.
 */
package kd.hr.homs.common.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * 组织发展地图的一个筛选字段
 */
public class ChartFilterConfig {
    /**
     * 单独处理的内置筛选字段，其余字段为扩展筛选
     */
    public static final Collection<String> DEFAULT_FILTER_IDENTIFIER =
        Collections.unmodifiableList(Arrays.asList("adminorgtype", "org", "coopreltype"));

    private String number;
    private String name;
    private String type;
    private String identifier;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
