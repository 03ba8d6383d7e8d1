/*
 * Stand-in for the host platform: one record of the in-memory store, or one row of a query.
 * References are DynamicObject values, entries DynamicObjectCollection values; a key may be a
 * dotted path through references, such as materialassplan.id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The keys held by this object itself. */
    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * Any key can be set and read here, and an unknown one gives null, whereas the platform's
     * object checks names against its entity type's properties and throws for a name the type does
     * not declare.
     */
    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0 && values.get(key.substring(0, dot)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(key.substring(0, dot))).get(key.substring(dot + 1));
        }
        return null;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null ? 0L : Long.parseLong(v.toString());
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    public Object getPkValue() {
        return values.get("id");
    }
}
