/*
 * Stand-in for the host platform's data layer: one in-memory store loaded from a JSON file whose
 * keys are entity names and whose values are arrays of rows. An inline object is a reference, an
 * array of objects an entry; "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings are dates, as is
 * "today" or "today-N" / "today+N" (N days from today, at midnight); decimals are BigDecimal.
 * Queries read property paths through references and entries: a path through an entry gives one
 * row per entry row, carrying the header's fields as well.
 */
package kd.bos.orm;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Pattern RELATIVE_DATE = Pattern.compile("today(?:([+-])(\\d+))?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    /**
     * Every record lives only in this process's memory and is gone when the process ends, whereas
     * the platform's data layer reads and writes a database.
     */
    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private DataStore() {}

    public static void load(Path file) throws IOException {
        loadJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Replaces the whole store with the entities of the given JSON text. */
    public static void loadJson(String json) {
        TABLES.clear();
        JSONObject root = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : root.keySet()) {
            List<DynamicObject> rows = new ArrayList<>();
            for (Object row : root.getJSONArray(entity)) {
                rows.add(toObject(entity, (JSONObject) row));
            }
            TABLES.put(entity, Collections.synchronizedList(rows));
        }
    }

    /** Adds a header record, giving it the next free id when it has none. */
    public static synchronized void insert(DynamicObject record) {
        List<DynamicObject> rows = TABLES.computeIfAbsent(record.getEntityName(),
                k -> Collections.synchronizedList(new ArrayList<>()));
        if (record.getPkValue() == null) {
            long max = 0;
            for (DynamicObject row : rows) {
                max = Math.max(max, row.getLong("id"));
            }
            // A record without an id gets one more than the largest id in its table, so ids here
            // are small and sequential, unlike the platform, which draws new ids from its id
            // generator.
            record.set("id", max + 1);
        }
        rows.add(record);
    }

    /**
     * Flat rows of an entity: each output key is the alias when given, else the path as written;
     * a reference selected whole gives its id.
     */
    public static List<DynamicObject> query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<String[]> columns = new ArrayList<>();
        for (String item : select.split(",")) {
            String[] parts = item.trim().split("\\s+");
            columns.add(new String[] { parts[0], parts.length > 1 ? parts[1] : parts[0] });
        }
        List<String> paths = columns.stream().map(c -> c[0]).collect(Collectors.toList());
        List<Row> rows = new ArrayList<>();
        for (DynamicObject header : rows(entity)) {
            rows.addAll(matching(header, paths, filters, orderBy));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Row row : limit(sort(rows, orderBy), top)) {
            DynamicObject out = new DynamicObject();
            for (String[] column : columns) {
                Object v = row.resolve(column[0]);
                out.set(column[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
            result.add(out);
        }
        return result;
    }

    /** Whole header records of an entity that have a row meeting every filter. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject header : rows(entity)) {
            List<Row> matching = matching(header, Collections.<String>emptyList(), filters, orderBy);
            if (!matching.isEmpty()) {
                rows.add(new Row(header));
            }
        }
        return limit(sort(rows, orderBy), top).stream().map(r -> r.header).collect(Collectors.toList());
    }

    private static List<DynamicObject> rows(String entity) {
        List<DynamicObject> rows = TABLES.get(entity);
        if (rows == null) {
            return Collections.emptyList();
        }
        synchronized (rows) {
            return new ArrayList<>(rows);
        }
    }

    private static List<Row> matching(DynamicObject header, List<String> paths, QFilter[] given, String orderBy) {
        QFilter[] filters = given == null ? new QFilter[0] : given;
        List<String> all = new ArrayList<>(paths);
        for (QFilter filter : filters) {
            all.addAll(filter.properties());
        }
        all.addAll(sortKeys(orderBy).keySet());
        List<Row> rows = Collections.singletonList(new Row(header));
        for (String path : all) {
            List<Row> expanded = new ArrayList<>();
            for (Row row : rows) {
                expanded.addAll(row.expand(path));
            }
            rows = expanded;
        }
        List<Row> result = new ArrayList<>();
        for (Row row : rows) {
            boolean ok = true;
            for (QFilter filter : filters) {
                ok &= filter.test(row::resolve);
            }
            if (ok) {
                result.add(row);
            }
        }
        return result;
    }

    private static Map<String, Boolean> sortKeys(String orderBy) {
        Map<String, Boolean> keys = new LinkedHashMap<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                keys.put(parts[0], parts.length > 1 && "desc".equalsIgnoreCase(parts[1]));
            }
        }
        return keys;
    }

    private static List<Row> sort(List<Row> rows, String orderBy) {
        List<Map.Entry<String, Boolean>> keys = new ArrayList<>(sortKeys(orderBy).entrySet());
        // Stable sorts from the last key to the first leave the first key deciding.
        Collections.reverse(keys);
        for (Map.Entry<String, Boolean> key : keys) {
            Comparator<Row> byKey = (a, b) -> {
                Object x = a.resolve(key.getKey());
                Object y = b.resolve(key.getKey());
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                int c = QFilter.compare(x, y);
                return key.getValue() ? -c : c;
            };
            rows.sort(byKey);
        }
        return rows;
    }

    private static List<Row> limit(List<Row> rows, int top) {
        return top > 0 && rows.size() > top ? rows.subList(0, top) : rows;
    }

    private static DynamicObject toObject(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            obj.set(e.getKey(), toValue(e.getValue()));
        }
        return obj;
    }

    private static Object toValue(Object v) {
        if (v instanceof JSONObject) {
            return toObject(null, (JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray array = (JSONArray) v;
            if (array.stream().allMatch(x -> x instanceof JSONObject)) {
                DynamicObjectCollection entry = new DynamicObjectCollection();
                array.forEach(x -> entry.add(toObject(null, (JSONObject) x)));
                return entry;
            }
            return array.stream().map(DataStore::toValue).collect(Collectors.toList());
        }
        if (v instanceof Integer || v instanceof Long || v instanceof BigInteger) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            return toDate((String) v);
        }
        return v;
    }

    private static Object toDate(String s) {
        Matcher relative = RELATIVE_DATE.matcher(s);
        if (relative.matches()) {
            long days = relative.group(2) == null ? 0 : Long.parseLong(relative.group(2));
            LocalDate day = LocalDate.now().plusDays("-".equals(relative.group(1)) ? -days : days);
            return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (DATE.matcher(s).matches()) {
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (ParseException e) {
                return s;
            }
        }
        return s;
    }

    /**
     * A header record with the entry row chosen for each entry path met so far; a null choice
     * stands for an empty entry.
     */
    private static final class Row {

        private final DynamicObject header;
        private final Map<String, DynamicObject> chosen;

        Row(DynamicObject header) {
            this(header, new HashMap<>());
        }

        private Row(DynamicObject header, Map<String, DynamicObject> chosen) {
            this.header = header;
            this.chosen = chosen;
        }

        /** One row per entry row on the path that is not chosen yet. */
        List<Row> expand(String path) {
            DynamicObject cur = header;
            String prefix = "";
            for (String seg : path.split("\\.")) {
                Object v = cur.get(seg);
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                if (v instanceof DynamicObjectCollection) {
                    if (!chosen.containsKey(prefix)) {
                        List<Row> rows = new ArrayList<>();
                        List<DynamicObject> entries = new ArrayList<>((DynamicObjectCollection) v);
                        if (entries.isEmpty()) {
                            entries.add(null);
                        }
                        for (DynamicObject entry : entries) {
                            Map<String, DynamicObject> next = new HashMap<>(chosen);
                            next.put(prefix, entry);
                            rows.addAll(new Row(header, next).expand(path));
                        }
                        return rows;
                    }
                    v = chosen.get(prefix);
                }
                if (!(v instanceof DynamicObject)) {
                    break;
                }
                cur = (DynamicObject) v;
            }
            return Collections.singletonList(this);
        }

        /** The value at a path, reading each entry through the row chosen for it. */
        Object resolve(String path) {
            Object v = header;
            String prefix = "";
            for (String seg : path.split("\\.")) {
                if (!(v instanceof DynamicObject)) {
                    return null;
                }
                v = ((DynamicObject) v).get(seg);
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                if (v instanceof DynamicObjectCollection) {
                    v = chosen.get(prefix);
                }
            }
            return v;
        }
    }
}
