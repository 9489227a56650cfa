/*
 * Replacement for the maker's org-tree utilities: long numbers are "!"-separated struct numbers
 * from the root down.
 */
package kd.hr.hbp.business.servicehelper.org.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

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

    /** Sorts the rows in place by the named fields, each ascending or "desc". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sortDynColsOrderBys(DynamicObjectCollection rows, String orderBys) {
        Comparator<DynamicObject> order = null;
        for (String part : orderBys.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = Comparator.comparing(row -> (Comparable) row.get(words[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    /**
     * The struct numbers of the nodes on the paths from the root (of that long number) down to each
     * long number below it, the root's own with includeRoot.
     */
    public static List<String> getAllSubStructNumbers(String rootLongNumber, List<String> structLongNumbers,
        boolean includeRoot) {
        int rootLevel = rootLongNumber.split("!").length;
        Set<String> numbers = new LinkedHashSet<>();
        for (String longNumber : structLongNumbers) {
            if (!longNumber.equals(rootLongNumber) && !longNumber.startsWith(rootLongNumber + "!")) {
                continue;
            }
            String[] parts = longNumber.split("!");
            for (int i = includeRoot ? rootLevel - 1 : rootLevel; i < parts.length; i++) {
                numbers.add(parts[i]);
            }
        }
        return new ArrayList<>(numbers);
    }
}
