// Replacement for the Firebase Realtime Database (see FirebaseDatabase): the values of its JSON
// tree and their conversions.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree node is a LinkedHashMap of child nodes (never empty: an empty node is no node), a String,
 * a Long, a Double, a Boolean, or null. Lists are kept as maps keyed "0", "1"..., as Firebase
 * keeps them; beans are kept as the JSON object that Gson makes of them.
 */
final class Nodes {

    /**
     * Numbers read into Object fields come back as Long when whole, as from Firebase.
     */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private Nodes() {
    }

    /**
     * The node that a value given to setValue or updateChildren is written as: nulls dropped,
     * whole numbers as Long, ServerValue.TIMESTAMP as the current time.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Number)
            return number((Number) value);
        return fromJson(GSON.toJsonTree(value));
    }

    static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull())
            return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isNumber()) return number(primitive.getAsNumber());
            return primitive.getAsString();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++)
                put(map, String.valueOf(i), fromJson(array.get(i)));
        } else {
            JsonObject object = element.getAsJsonObject();
            if (object.has(".sv"))
                return System.currentTimeMillis();
            for (Map.Entry<String, JsonElement> entry : object.entrySet())
                put(map, entry.getKey(), fromJson(entry.getValue()));
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node);
    }

    /**
     * Whole numbers become Long, others Double, as Firebase returns them.
     */
    static Object number(Number number) {
        try {
            return Long.parseLong(number.toString());
        } catch (NumberFormatException e) {
            double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
    }

    /**
     * The node at path under node, or null.
     */
    @SuppressWarnings("unchecked")
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /**
     * A deep copy of node whose maps iterate in Firebase key order.
     */
    @SuppressWarnings("unchecked")
    static Object sorted(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort(Nodes::compareKeys);
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String key : keys) copy.put(key, sorted(map.get(key)));
        return copy;
    }

    /**
     * getValue() form: a map whose keys are the indexes of a mostly filled array becomes an
     * ArrayList (missing items null), any other map a LinkedHashMap.
     */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        long max = -1;
        for (String key : map.keySet()) {
            Long index = intKey(key);
            if (index == null || index < 0) {
                max = Long.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2L * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet())
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        return plain;
    }

    /**
     * The key as a number when it is a 32-bit integer written plainly, else null.
     */
    static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    /**
     * Firebase key order: integer keys first, numerically, then the other keys as strings.
     */
    static int compareKeys(String a, String b) {
        Long x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    /**
     * Firebase value order: null, false, true, numbers, strings, then objects.
     */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }
}
