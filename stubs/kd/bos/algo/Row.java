/*
 * Stand-in for the host platform: one row of a DataSet, read by output key.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public Long getLong(String key) {
        return values.get(key) == null ? null : values.getLong(key);
    }

    public BigDecimal getBigDecimal(String key) {
        return values.getBigDecimal(key);
    }

    public Date getDate(String key) {
        return values.getDate(key);
    }
}
