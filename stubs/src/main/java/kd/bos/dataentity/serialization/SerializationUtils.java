/*
 * Stand-in for the platform's JSON serialization helper, over fastjson.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static String toJsonString(Object value) {
        return JSON.toJSONString(fieldValues(value));
    }

    /**
     * A data object as its field values: plain values as they are, a reference as its id and fields,
     * entry and multi-basedata rows as lists; a multilingual text (one language here) as its text.
     */
    private static Object fieldValues(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            if (obj.getPkValue() != null) {
                map.put("id", obj.getPkValue());
            }
            for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
                map.put(p.getName(), fieldValues(obj.get(p.getName())));
            }
            return map;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(fieldValues(row)));
            return rows;
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** A bean of that type; a Map comes back with plain HashMap/ArrayList nests and whole numbers as Long. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> type) {
        if (Map.class.equals(type)) {
            return (T) plain(JSON.parse(json));
        }
        return JSON.parseObject(json, type);
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
