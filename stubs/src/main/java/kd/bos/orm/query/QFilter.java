/*
 * Stand-in for the platform's query filter: property, operator and value, with and/or nests that
 * change the receiver and return it. The in-memory store (kd.bos.host.Store) evaluates it.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** A filter from its text "property operator value" (e.g. "1 = 1"). */
    public static QFilter of(String expression, Object... params) {
        String[] words = expression.trim().split("\\s+", 3);
        return new QFilter(words[0], words[1], words[2]);
    }

    /**
     * Keeps the rows whose property is among the values of another entity's field ("entity.field")
     * on the rows of that entity passing the filter, whose properties are named "entity.property".
     */
    public static QFilter join(String property, String joinField, QFilter joinFilter) {
        return new QFilter(property, "join", new Join(joinField, joinFilter));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests() {
        return Collections.unmodifiableList(nests);
    }

    public String toCurrentString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ').append(value);
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** The other side of a join filter: entity.field and the filter on that entity. */
    public static final class Join implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String entity;
        private final String field;
        private final QFilter filter;

        Join(String joinField, QFilter filter) {
            this.entity = joinField.substring(0, joinField.indexOf('.'));
            this.field = joinField.substring(joinField.indexOf('.') + 1);
            this.filter = filter;
        }

        public String getEntity() {
            return entity;
        }

        public String getField() {
            return field;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** One and/or nest: the operator and the filter joined by it. */
    public static final class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
