/*
 * Stand-in for the host platform: a query condition on a property path, with conditions joined by
 * and(). The in-memory store tests it against each candidate row: a reference compares by its id,
 * numbers by value whatever their type, true as "1" and false as "0", dates as dates.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** The property paths this filter and those joined to it read. */
    public List<String> properties() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        for (QFilter f : ands) {
            paths.addAll(f.properties());
        }
        return paths;
    }

    /** Whether this filter and all joined to it hold, reading each path through valueOf. */
    public boolean test(Function<String, Object> valueOf) {
        if (!holds(valueOf.apply(property))) {
            return false;
        }
        for (QFilter f : ands) {
            if (!f.test(valueOf)) {
                return false;
            }
        }
        return true;
    }

    private boolean holds(Object actual) {
        switch (cp.trim().toLowerCase()) {
            case "=":
                return compare(actual, value) == 0;
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values.stream().anyMatch(v -> compare(actual, v) == 0);
            case ">=":
                return compare(actual, value) == 0 || compare(actual, value) == 1;
            case "<=":
                return compare(actual, value) == 0 || compare(actual, value) == -1;
            default:
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    /** Orders two values as the store does; values that cannot be ordered and differ give 2. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == b ? 0 : 2;
        }
        if (a instanceof BigDecimal && b instanceof String) {
            b = toNumber((String) b);
        } else if (b instanceof BigDecimal && a instanceof String) {
            a = toNumber((String) a);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return Integer.signum(((Comparable) a).compareTo(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return Objects.equals(a, b) ? 0 : 2;
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static Object toNumber(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return s;
        }
    }
}
