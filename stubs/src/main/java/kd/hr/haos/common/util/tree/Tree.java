/*
 * Replacement for the maker's tree built from child -> parent pairs.
 */
package kd.hr.haos.common.util.tree;

import java.util.HashMap;
import java.util.Map;

public class Tree {
    private final Map<Long, Node> nodes = new HashMap<>();

    public Tree(Map<Long, Long> childToParent) {
        for (Map.Entry<Long, Long> e : childToParent.entrySet()) {
            Node child = nodes.computeIfAbsent(e.getKey(), Node::new);
            if (e.getValue() != null && !e.getValue().equals(e.getKey())) {
                nodes.computeIfAbsent(e.getValue(), Node::new).getChildList().add(child);
            }
        }
    }

    public Node findNode(Long id) {
        return nodes.get(id);
    }
}
