/*
 * Stand-in for the Firebase Realtime Database (not served by any registry): one tree kept in this
 * process's memory. It stores what is written, hands out push keys that sort by time and calls
 * listeners on the main thread for existing and new children.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final TreeMap<String, Object> tree = new TreeMap<>();
    final Map<String, List<ChildEventListener>> childListeners = new TreeMap<>();
    final Handler mainThread = new Handler(Looper.getMainLooper());
    private long lastPushTime;
    private int pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** A key of the time in ms and a counter within that ms, so keys sort in the order made. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format("-%013d%04d", now, pushCount);
    }

    /** The node at path, made when make is set; null when it is missing or a leaf. */
    @SuppressWarnings("unchecked")
    TreeMap<String, Object> node(String path, boolean make) {
        TreeMap<String, Object> node = tree;
        for (String key : segments(path)) {
            Object child = node.get(key);
            if (!(child instanceof TreeMap)) {
                if (!make) {
                    return null;
                }
                child = new TreeMap<String, Object>();
                node.put(key, child);
            }
            node = (TreeMap<String, Object>) child;
        }
        return node;
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> copy = new TreeMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        return value;
    }
}
