/*
 * Tells extension fields apart by key: the whole key must be ext_ plus at least one lowercase
 * letter, digit or underscore.
 */
package kd.hr.homs.business.utils;

import java.util.regex.Pattern;

/**
 * @Description 字段标识的匹配规则
 */
public final class PatternUtil {
    /** 扩展字段的标识以 ext_ 开头 */
    private static final Pattern EX_PROPERTY = Pattern.compile("ext_[a-z0-9_]+");

    private PatternUtil() {
    }

    /** 是否为扩展字段 */
    public static boolean isExProperty(String key) {
        // For example, "ext_level1" matches, while "EXT_a", "ext_" and null do not.
        return key != null && EX_PROPERTY.matcher(key).matches();
    }
}
