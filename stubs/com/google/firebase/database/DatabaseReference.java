// Replacement for the Firebase Realtime Database (see FirebaseDatabase): a location in the tree,
// read through Query and written here.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Writes change the tree at once; the returned tasks are already complete.
 */
public class DatabaseReference extends Query {

    /**
     * Characters of push keys, in ascending ASCII order so that keys sort by time.
     */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastTime;

    DatabaseReference(List<String> path) {
        super(path);
    }

    /**
     * pathString may hold several segments separated by "/".
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/"))
            if (!segment.isEmpty()) childPath.add(segment);
        return new DatabaseReference(childPath);
    }

    /**
     * A child with a new unique key that sorts after every key pushed before; nothing is written.
     */
    public DatabaseReference push() {
        return child(nextKey());
    }

    /**
     * Eight characters of the time in milliseconds, then twelve random ones, which go up by one
     * when two keys are made in the same millisecond.
     */
    private static synchronized String nextKey() {
        long now = System.currentTimeMillis();
        if (now == lastTime) {
            int i = lastRandom.length - 1;
            while (i > 0 && lastRandom[i] == PUSH_CHARS.length() - 1) lastRandom[i--] = 0;
            lastRandom[i]++;
        } else {
            lastTime = now;
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(PUSH_CHARS.length());
        }
        StringBuilder key = new StringBuilder();
        for (int i = 7; i >= 0; i--) key.append(PUSH_CHARS.charAt((int) ((now >> (6 * i)) & 63)));
        for (int r : lastRandom) key.append(PUSH_CHARS.charAt(r));
        return key.toString();
    }

    /**
     * The last segment of the path; null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the node with value: a bean (its fields, as Gson writes them), a map, a list, a
     * String, a number or a Boolean; null removes it.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, Nodes.toNode(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Sets each child that a key names; a key may be a path ("/a/b").
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet())
            child(entry.getKey()).setValue(entry.getValue());
        return Tasks.forResult(null);
    }
}
