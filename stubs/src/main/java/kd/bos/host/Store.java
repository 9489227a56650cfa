/*
 * Stand-in host: the one in-memory data store behind every data call. Rows are kept by entity number
 * as plain value maps (references as ids); reads give DynamicObjects with references, entries and
 * multi-basedata filled in. It is filled from a JSON seed (entity number -> rows) by seed().
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Every read materializes rows from TABLES on the fly, so callers get fresh objects that share
 * nothing with the stored maps; a save turns an object back into ids and plain values and replaces
 * the whole row. References are filled only DEPTH levels down, and deeper ones become shells that
 * hold just the id. Filters, joins and ordering are evaluated in memory over every row of the
 * table. The single nextId counter serves all entities and entry rows, and seeding pushes it past
 * the largest Long id it reads.
 */
public final class Store {
    private static final int DEPTH = 3;
    private static final Map<String, Map<Object, Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId = 1_000_000L;

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** A deep copy of every table, for TX to restore on rollback. */
    public static synchronized Map<String, ?> snapshot() {
        Map<String, Object> copy = new HashMap<>();
        TABLES.forEach((entity, rows) -> copy.put(entity, deepCopy(rows)));
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Map<String, ?> snapshot) {
        TABLES.clear();
        snapshot.forEach((entity, rows) -> TABLES.put(entity, (Map<Object, Map<String, Object>>) deepCopy(rows)));
    }

    private static Object deepCopy(Object v) {
        if (v instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> copy.put(k, deepCopy(x)));
            return copy;
        }
        if (v instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<?>) v).forEach(x -> copy.add(deepCopy(x)));
            return copy;
        }
        return v;
    }

    /** Loads a seed file (classpath resource or file path): {"entity": [{field: value}, ...]}. */
    public static void seed(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            byte[] bytes = in != null ? ByteStreams.toByteArray(in) : Files.readAllBytes(Paths.get(resource));
            seedJson(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read seed " + resource, e);
        }
    }

    public static synchronized void seedJson(String json) {
        JSONObject seed = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : seed.keySet()) {
            DynamicObjectType type = type(entity);
            for (Object row : seed.getJSONArray(entity)) {
                Map<String, Object> raw = fromJson(type, (JSONObject) row);
                table(entity).put(raw.get("id"), raw);
                if (raw.get("id") instanceof Long) {
                    nextId = Math.max(nextId, (Long) raw.get("id") + 1);
                }
            }
        }
    }

    private static DynamicObjectType type(String entity) {
        DynamicObjectType type = Meta.entity(entity);
        if (type == null) {
            throw new IllegalArgumentException("no metadata for entity " + entity);
        }
        return type;
    }

    private static Map<Object, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(Meta.table(entity), e -> new LinkedHashMap<>());
    }

    private static Map<String, Object> fromJson(DynamicObjectType type, JSONObject row) {
        Map<String, Object> raw = new HashMap<>();
        for (String key : row.keySet()) {
            DynamicProperty p = type.getProperty(key);
            Object v = row.get(key);
            if (p == null || v == null) {
                raw.put(key, v instanceof Integer ? Long.valueOf((Integer) v) : v);
            } else if ("entry".equals(p.getKind())) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object r : (JSONArray) v) {
                    Map<String, Object> entryRow = fromJson(p.getItemType(), (JSONObject) r);
                    entryRow.putIfAbsent("seq", rows.size() + 1);
                    rows.add(entryRow);
                }
                raw.put(key, rows);
            } else if ("mulbasedata".equals(p.getKind())) {
                List<Object> ids = new ArrayList<>();
                for (Object id : (JSONArray) v) {
                    ids.add(id(id));
                }
                raw.put(key, ids);
            } else {
                raw.put(key, convert(p, v));
            }
        }
        if (!raw.containsKey("id") || raw.get("id") == null) {
            raw.put("id", nextId++);
        } else {
            raw.put("id", id(raw.get("id")));
        }
        return raw;
    }

    private static Object id(Object v) {
        if (v instanceof DynamicObject) {
            return id(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v;
    }

    /** Converts a value to what a field of that kind holds. */
    public static Object convert(DynamicProperty p, Object v) {
        if (v == null) {
            return null;
        }
        switch (p.getKind()) {
            case "text":
                return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString();
            case "mltext":
                return v instanceof ILocaleString ? v : new LocaleString(v.toString());
            case "long":
                return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
            case "int":
                return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
            case "decimal":
                return new BigDecimal(v.toString());
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "date":
                return toDate(v);
            case "basedata":
                return v instanceof DynamicObject ? v : id(v);
            default:
                return v;
        }
    }

    private static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    /** A new id from the store's counter. */
    public static synchronized long newId() {
        return nextId++;
    }

    /** A new, empty object of that entity. */
    public static DynamicObject newObject(String entity) {
        return new DynamicObject(type(entity));
    }

    /** The stored object with that pk, references filled in, or null. */
    public static synchronized DynamicObject loadOne(String entity, Object pk) {
        Map<String, Object> raw = table(entity).get(id(pk));
        DynamicObject obj = raw == null ? null : materialize(type(entity), raw, DEPTH);
        if (obj != null) {
            obj.getDataEntityState().setFromDatabase(true);
        }
        return obj;
    }

    /** Whole objects passing all filters, in order (e.g. "index" or "createtime desc"). */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        DynamicObjectType type = type(entity);
        List<DynamicObject> out = new ArrayList<>();
        for (Map<String, Object> raw : table(entity).values()) {
            DynamicObject obj = materialize(type, raw, DEPTH);
            if (matchesAll(obj, filters)) {
                out.add(obj);
            }
        }
        sort(out, orderBy);
        return out.toArray(new DynamicObject[0]);
    }

    /**
     * Plain rows of the selected (dotted) fields, "field alias" read under the alias, one per row of
     * an entry that the fields cross; the order may also name selected entry fields
     * ("entryentity.seq").
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectType type = type(entity);
        List<String> names = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            type.getProperties().forEach(p -> names.add(p.getName()));
        } else {
            Arrays.stream(fields.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(names::add);
        }
        Map<String, String> aliases = new LinkedHashMap<>();
        names.forEach(n -> {
            String[] words = n.split("\\s+");
            aliases.put(words[words.length - 1], words[0]);
        });
        names.clear();
        names.addAll(aliases.values());
        DynamicObjectType rowType = new DynamicObjectType(entity);
        aliases.keySet().forEach(n -> rowType.addProperty(new DynamicProperty(n, "object", null)));
        String entry = names.stream().map(n -> n.split("\\.")[0]).filter(n -> type.getProperty(n) != null
            && "entry".equals(type.getProperty(n).getKind())).findFirst().orElse(null);
        DynamicObjectCollection out = new DynamicObjectCollection(rowType);
        for (DynamicObject obj : load(entity, filters, orderBy)) {
            List<DynamicObject> entryRows = entry == null ? null : obj.getDynamicObjectCollection(entry);
            int n = entryRows == null || entryRows.isEmpty() ? 1 : entryRows.size();
            for (int i = 0; i < n; i++) {
                DynamicObject row = new DynamicObject(rowType);
                for (Map.Entry<String, String> alias : aliases.entrySet()) {
                    String name = alias.getValue();
                    Object v;
                    if (entry != null && name.startsWith(entry + ".")) {
                        v = entryRows.isEmpty() ? null : entryRows.get(i).get(name.substring(entry.length() + 1));
                    } else {
                        v = obj.get(name);
                    }
                    row.set(alias.getKey(), plain(v));
                }
                out.add(row);
            }
        }
        sort(out, orderBy);
        return out;
    }

    /** A value as a query row holds it: a reference as its id, multilingual text as its text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
    }

    public static int count(String entity, QFilter[] filters) {
        return load(entity, filters, null).length;
    }

    /**
     * Saves the object: a new id when it has none, references kept as ids, and the creation time
     * filled when the entity declares createtime and the row is first saved. Returns the pk.
     */
    public static synchronized Object save(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        Map<String, Object> raw = dematerialize(obj);
        Object pk = raw.get("id");
        if (pk == null || Long.valueOf(0L).equals(pk) || "".equals(pk)) {
            pk = "text".equals(type.getProperty("id").getKind()) ? String.valueOf(nextId++) : (Object) nextId++;
            raw.put("id", pk);
            obj.set("id", pk);
        }
        if (type.getProperty("createtime") != null && raw.get("createtime") == null
            && !table(type.getName()).containsKey(pk)) {
            raw.put("createtime", new Date());
            obj.set("createtime", raw.get("createtime"));
        }
        table(type.getName()).put(pk, raw);
        return pk;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int n = 0;
        for (DynamicObject obj : load(entity, filters, null)) {
            table(entity).remove(id(obj.getPkValue()));
            n++;
        }
        return n;
    }

    private static Map<String, Object> dematerialize(DynamicObject obj) {
        Map<String, Object> raw = new HashMap<>();
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            Object v = obj.get(p.getName());
            if ("entry".equals(p.getKind())) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row.getLong("id") == 0L) {
                        row.set("id", nextId++);
                    }
                    row.set("seq", rows.size() + 1);
                    rows.add(dematerialize(row));
                }
                v = rows;
            } else if ("mulbasedata".equals(p.getKind())) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    ids.add(id(row.containsProperty("fbasedataid") ? row.get("fbasedataid") : row));
                }
                v = ids;
            } else if ("basedata".equals(p.getKind())) {
                v = id(v);
            } else if (v instanceof ILocaleString) {
                v = ((ILocaleString) v).getLocaleValue();
            }
            raw.put(p.getName(), v);
        }
        return raw;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject materialize(DynamicObjectType type, Map<String, Object> raw, int depth) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            DynamicProperty p = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (p == null) {
                obj.set(e.getKey(), v);
            } else if ("entry".equals(p.getKind())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (Map<String, Object> r : (List<Map<String, Object>>) v) {
                    rows.add(materialize(p.getItemType(), r, depth));
                }
            } else if ("mulbasedata".equals(p.getKind())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (Object id : (List<Object>) v) {
                    DynamicObject row = rows.addNew();
                    row.set("pkid", (long) rows.size());
                    row.set("fbasedataid", reference(p.getRefEntity(), id, depth));
                }
            } else if ("basedata".equals(p.getKind())) {
                obj.set(p.getName(), reference(p.getRefEntity(), v, depth));
            } else if (v != null) {
                obj.set(p.getName(), convert(p, v));
            }
        }
        return obj;
    }

    private static DynamicObject reference(String entity, Object id, int depth) {
        if (id == null || Long.valueOf(0L).equals(id) || "".equals(id)) {
            return null;
        }
        if (id instanceof DynamicObject) {
            return (DynamicObject) id;
        }
        DynamicObjectType type = Meta.entity(entity);
        Map<String, Object> raw = type == null ? null : table(entity).get(id);
        if (raw != null && depth > 0) {
            return materialize(type, raw, depth - 1);
        }
        DynamicObject shell = new DynamicObject(type != null ? type : new DynamicObjectType(entity));
        shell.set("id", id);
        return shell;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        rows.sort(cmp);
    }

    public static boolean matchesAll(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !matches(obj, f)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Evaluates a filter with its and/or nests, left to right, on one object. */
    public static boolean matches(DynamicObject obj, QFilter f) {
        boolean result = test(obj, f);
        for (QFilter.QFilterNest nest : f.getNests()) {
            result = "AND".equals(nest.getOp()) ? result && matches(obj, nest.getFilter())
                : result || matches(obj, nest.getFilter());
        }
        return result;
    }

    private static boolean test(DynamicObject obj, QFilter f) {
        List<Object> values = new ArrayList<>();
        if (f.getProperty().matches("-?\\d+")) {
            values.add(Long.parseLong(f.getProperty()));
        } else {
            collect(obj, f.getProperty(), values);
        }
        boolean negative = f.getCP().startsWith("not") || "!=".equals(f.getCP()) || "<>".equals(f.getCP());
        for (Object v : values) {
            if (compare(v, f.getCP(), f.getValue()) != negative) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object cur, String path, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) cur).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                collect(row, path, out);
            }
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) cur;
        int dot = path.indexOf('.');
        if (obj.containsProperty(path)) {
            Object v = obj.get(path);
            if (v instanceof DynamicObjectCollection) {
                collect(v, "fbasedataid", out);
            } else {
                out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        } else if (dot > 0 && obj.containsProperty(path.substring(0, dot))) {
            collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), out);
        } else if (obj.containsProperty("fbasedataid")) {
            collect(obj.get("fbasedataid"), path, out);
        } else {
            out.add(obj.get(path));
        }
    }

    /** The positive test for an operator; not-operators are its negation. */
    private static boolean compare(Object v, String cp, Object value) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return equal(v, value);
            case "in":
            case "not in":
                return toList(value).stream().anyMatch(x -> equal(v, x));
            case "like":
            case "not like":
                return v != null && like(plain(v).toString(), String.valueOf(value));
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "join":
                return joinValues((QFilter.Join) value).stream().anyMatch(x -> equal(v, x));
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    /** The joined field's values on the rows of the joined entity that pass the join's filter. */
    private static List<Object> joinValues(QFilter.Join join) {
        DynamicObjectType wrapperType = new DynamicObjectType(join.getEntity());
        wrapperType.addProperty(new DynamicProperty(join.getEntity(), "object", null));
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : load(join.getEntity(), null, null)) {
            DynamicObject wrapper = new DynamicObject(wrapperType);
            wrapper.set(join.getEntity(), row);
            if (matches(wrapper, join.getFilter())) {
                values.add(plain(row.get(join.getField())));
            }
        }
        return values;
    }

    private static List<Object> toList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        List<Object> list = new ArrayList<>();
        if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static Object norm(Object v) {
        v = plain(v);
        if (v instanceof Character) {
            return v.toString();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    private static boolean equal(Object a, Object b) {
        return compare(a, b) == 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        Object x = norm(a);
        Object y = norm(b);
        if (x == null && y == null) {
            return 0;
        }
        if (x == null) {
            x = y instanceof BigDecimal ? BigDecimal.ZERO : y instanceof String ? "" : null;
        }
        if (y == null) {
            y = x instanceof BigDecimal ? BigDecimal.ZERO : x instanceof String ? "" : null;
        }
        if (x == null || y == null) {
            return x == null ? -1 : 1;
        }
        if (x instanceof BigDecimal && y instanceof String) {
            y = asNumber((String) y);
        } else if (y instanceof BigDecimal && x instanceof String) {
            x = asNumber((String) x);
        } else if (x instanceof Boolean && y instanceof String) {
            y = "1".equals(y) || "true".equals(y);
        } else if (y instanceof Boolean && x instanceof String) {
            x = "1".equals(x) || "true".equals(x);
        }
        if (x == null || y == null) {
            return 1;
        }
        if (x.getClass() != y.getClass() && !(x instanceof Date && y instanceof Date)) {
            return x.toString().compareTo(y.toString());
        }
        return ((Comparable) x).compareTo(y);
    }

    private static BigDecimal asNumber(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
