// Replacement for the Firebase Realtime Database: one JSON tree in memory, shared by the whole
// process, loaded on first use from the file that the system property "tawjihi.database" names
// (default stubs/data/database.json; no file is an empty tree). Writes change it at once; the
// listeners are told of each change on the Android main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps the tree and the listener registrations behind one lock. Write and register only mark a
 * dispatch as due. The single posted dispatch then compares each listener's query result with what
 * that listener was last told. So several writes made before the main thread runs reach listeners
 * as one change, showing only the end state, whereas the real client raises events for each write.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private Handler handler;
    private boolean scheduled;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    /**
     * Stub only: drops the tree and every listener; the next use reloads the file that
     * "tawjihi.database" names. Tests call it between cases.
     */
    public static void reset() {
        synchronized (instance) {
            instance.root = null;
            instance.registrations.clear();
            instance.scheduled = false;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> root() {
        if (root == null) {
            root = new LinkedHashMap<>();
            File file = new File(System.getProperty("tawjihi.database", "stubs/data/database.json"));
            if (file.isFile()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    Object node = Nodes.fromJson(JsonParser.parseReader(reader));
                    if (node instanceof Map) root = (Map<String, Object>) node;
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
        }
        return root;
    }

    /**
     * What query answers now: a key-ordered copy of the node, or the query's children in order.
     */
    synchronized Object read(Query query) {
        return query.evaluate(root());
    }

    /**
     * Puts node (null removes) at path, drops the nodes left empty, and schedules the listeners.
     */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object node) {
        root = (Map<String, Object>) put(root(), path, 0, node);
        if (root == null) root = new LinkedHashMap<>();
        schedule();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    synchronized void register(Query query, Object listener, boolean once) {
        registrations.add(new Registration(query, listener, once));
        schedule();
    }

    synchronized void unregister(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    private void schedule() {
        if (scheduled) return;
        scheduled = true;
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        handler.post(this::dispatch);
    }

    /**
     * Tells each listener what changed since it was last told: child events first, then values.
     */
    private void dispatch() {
        List<Registration> current;
        synchronized (this) {
            scheduled = false;
            current = new ArrayList<>(registrations);
        }
        for (Registration registration : current)
            if (registration.listener instanceof ChildEventListener) deliverChildren(registration);
        for (Registration registration : current)
            if (registration.listener instanceof ValueEventListener) deliverValue(registration);
    }

    private void deliverValue(Registration registration) {
        Object now;
        synchronized (this) {
            if (!registration.active) return;
            now = read(registration.query);
            if (registration.told && Objects.equals(now, registration.last)) return;
            registration.told = true;
            registration.last = now;
            if (registration.once) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
        ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(registration.query.getRef(), now));
    }

    @SuppressWarnings("unchecked")
    private void deliverChildren(Registration registration) {
        Map<String, Object> old, now;
        synchronized (this) {
            if (!registration.active) return;
            Object value = read(registration.query);
            now = value instanceof Map ? (Map<String, Object>) value : Collections.emptyMap();
            old = registration.last != null ? (Map<String, Object>) registration.last : Collections.emptyMap();
            registration.last = now;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        DatabaseReference ref = registration.query.getRef();
        for (Map.Entry<String, Object> entry : old.entrySet())
            if (!now.containsKey(entry.getKey()) && registration.active)
                listener.onChildRemoved(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
        List<String> oldOrder = new ArrayList<>(old.keySet()), newOrder = new ArrayList<>(now.keySet());
        oldOrder.retainAll(now.keySet());
        newOrder.retainAll(old.keySet());
        String previous = null;
        for (Map.Entry<String, Object> entry : now.entrySet()) {
            String key = entry.getKey();
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
            if (registration.active && !old.containsKey(key))
                listener.onChildAdded(snapshot, previous);
            else if (registration.active && !Objects.equals(old.get(key), entry.getValue()))
                listener.onChildChanged(snapshot, previous);
            if (registration.active && old.containsKey(key) && oldOrder.indexOf(key) != newOrder.indexOf(key))
                listener.onChildMoved(snapshot, previous);
            previous = key;
        }
    }

    /**
     * One listener added to one query; last is what it was last told.
     */
    private static class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        volatile boolean active = true;
        boolean told;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }
}
