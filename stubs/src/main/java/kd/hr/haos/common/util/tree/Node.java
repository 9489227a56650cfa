/*
 * Replacement for the maker's tree node: an id and its children.
 */
package kd.hr.haos.common.util.tree;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private final Long id;
    private final List<Node> childList = new ArrayList<>();

    public Node(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public List<Node> getChildList() {
        return childList;
    }
}
