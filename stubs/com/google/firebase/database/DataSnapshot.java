// Replacement for the Firebase Realtime Database (see FirebaseDatabase): an unchanging copy of a
// location's or query's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Children iterate in the query's order, or in key order.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * The data as Firebase returns it: a Map, an ArrayList (for children keyed 0, 1...), a Long
     * for whole numbers, a Double, a String or a Boolean; null when there is none.
     */
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /**
     * The data read onto valueType by Gson (a bean's fields by name, or String, Long, Integer,
     * Boolean...); null when there is none.
     */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) return null;
        return Nodes.GSON.fromJson(Nodes.GSON.toJsonTree(getValue()), valueType);
    }

    /**
     * path may hold several segments separated by "/".
     */
    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, Nodes.at(node, child.path.subList(ref.path.size(), child.path.size())));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map)
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet())
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
