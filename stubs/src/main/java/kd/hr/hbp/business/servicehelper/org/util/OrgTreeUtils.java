/*
 * Replacement for the maker's org-tree utilities.
 */
package kd.hr.hbp.business.servicehelper.org.util;

import java.util.List;

public final class OrgTreeUtils {
    private OrgTreeUtils() {
    }

    /** The longest common prefix of "!"-separated long numbers, cut at a "!" boundary. */
    public static String getCommonPrefixStructLongNumber(List<String> structLongNumbers) {
        if (structLongNumbers == null || structLongNumbers.isEmpty()) {
            return "";
        }
        String[] prefix = structLongNumbers.get(0).split("!");
        int length = prefix.length;
        for (String longNumber : structLongNumbers) {
            String[] parts = longNumber.split("!");
            int i = 0;
            while (i < length && i < parts.length && prefix[i].equals(parts[i])) {
                i++;
            }
            length = i;
        }
        return String.join("!", java.util.Arrays.copyOf(prefix, length));
    }
}
