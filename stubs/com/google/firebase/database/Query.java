// Replacement for the Firebase Realtime Database (see FirebaseDatabase): a location with an order,
// a range and a limit, and the listeners on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder returns a new query. Without an order the children come in key order; with one
 * they are sorted by that value, then by key, and startAt, endAt and equalTo bound that value.
 */
public class Query {

    private static final String KEY = "$key";

    final List<String> path;
    private String orderBy;
    private Object start, end;
    private boolean hasStart, hasEnd;
    private int first, last;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.hasStart = hasStart;
        query.hasEnd = hasEnd;
        query.first = first;
        query.last = last;
        return query;
    }

    public Query orderByChild(String path) {
        Query query = copy();
        query.orderBy = path;
        return query;
    }

    public Query orderByKey() {
        return orderByChild(KEY);
    }

    private Query bounds(Object from, boolean setFrom, Object to, boolean setTo) {
        Query query = copy();
        if (setFrom) {
            query.start = Nodes.toNode(from);
            query.hasStart = true;
        }
        if (setTo) {
            query.end = Nodes.toNode(to);
            query.hasEnd = true;
        }
        return query;
    }

    public Query startAt(String value) {
        return bounds(value, true, null, false);
    }

    public Query startAt(double value) {
        return bounds(value, true, null, false);
    }

    public Query endAt(String value) {
        return bounds(null, false, value, true);
    }

    public Query endAt(double value) {
        return bounds(null, false, value, true);
    }

    public Query equalTo(String value) {
        return bounds(value, true, value, true);
    }

    public Query equalTo(boolean value) {
        return bounds(value, true, value, true);
    }

    public Query limitToFirst(int limit) {
        Query query = copy();
        query.first = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.last = limit;
        return query;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /**
     * Told now (asynchronously) and after every change until removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, false);
        return listener;
    }

    /**
     * Told once, asynchronously, then dropped.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().register(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unregister(this, listener);
    }

    /**
     * The answer in the tree root: a key-ordered copy of the node when nothing is asked, else a
     * map of the matching children in the query's order (null when none match).
     */
    @SuppressWarnings("unchecked")
    Object evaluate(Map<String, Object> root) {
        Object node = Nodes.at(root, path);
        if (orderBy == null && !hasStart && !hasEnd && first <= 0 && last <= 0)
            return Nodes.sorted(node);
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet())
            if ((!hasStart || compareTo(entry, start) >= 0) && (!hasEnd || compareTo(entry, end) <= 0))
                entries.add(entry);
        entries.sort((a, b) -> {
            int order = KEY.equals(orderBy) ? 0 : Nodes.compareValues(value(a), value(b));
            return order != 0 ? order : Nodes.compareKeys(a.getKey(), b.getKey());
        });
        if (first > 0 && entries.size() > first) entries = entries.subList(0, first);
        if (last > 0 && entries.size() > last) entries = entries.subList(entries.size() - last, entries.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries)
            result.put(entry.getKey(), Nodes.sorted(entry.getValue()));
        return result.isEmpty() ? null : result;
    }

    /**
     * The value a child is ordered by: its child at the orderByChild path.
     */
    private Object value(Map.Entry<String, Object> entry) {
        if (orderBy == null || KEY.equals(orderBy)) return null;
        return Nodes.at(entry.getValue(), Arrays.asList(orderBy.split("/")));
    }

    private int compareTo(Map.Entry<String, Object> entry, Object bound) {
        if (KEY.equals(orderBy))
            return Nodes.compareKeys(entry.getKey(), String.valueOf(bound));
        return Nodes.compareValues(value(entry), bound);
    }
}
