/*
 * Stand-in for the Firebase Realtime Database reference: a path in FirebaseDatabase's tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, "");
    }

    /**
     * Firebase throws a DatabaseException for a key containing '.', '#', '$', '[' or ']'; this
     * stub takes any string and only splits it on slashes.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        List<String> keys = FirebaseDatabase.segments(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    /**
     * Writes each value under this path, then tells the child listeners of this path and of its
     * parents which of their children were added or changed.
     */
    public void updateChildren(Map<String, Object> update) {
        if (update.isEmpty()) {
            return;
        }
        synchronized (database) {
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, List<ChildEventListener>> entry : database.childListeners.entrySet()) {
                String listened = entry.getKey();
                List<String> touched = new ArrayList<>();
                if (listened.equals(path)) {
                    for (String key : update.keySet()) {
                        touched.add(FirebaseDatabase.segments(key).get(0));
                    }
                } else if (listened.isEmpty() || path.startsWith(listened + "/")) {
                    touched.add(FirebaseDatabase.segments(path.substring(listened.length())).get(0));
                }
                TreeMap<String, Object> node = database.node(listened, false);
                for (String key : touched) {
                    boolean existed = node != null && node.containsKey(key);
                    for (ChildEventListener listener : entry.getValue()) {
                        events.add(() -> {
                            DataSnapshot snapshot = new DatabaseReference(database, listened).child(key).snapshot();
                            if (existed) {
                                listener.onChildChanged(snapshot, null);
                            } else {
                                listener.onChildAdded(snapshot, null);
                            }
                        });
                    }
                }
            }
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                List<String> keys = FirebaseDatabase.segments(path + "/" + entry.getKey());
                String leaf = keys.remove(keys.size() - 1);
                // A null value is stored here as a null leaf and onChildRemoved is never sent,
                // while Firebase deletes the node on null and tells listeners it was removed.
                database.node(String.join("/", keys), true).put(leaf, FirebaseDatabase.copy(entry.getValue()));
            }
            for (Runnable event : events) {
                database.mainThread.post(event);
            }
        }
    }

    /** Calls onChildAdded for each child there is, then for each one added later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (database) {
            database.childListeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            for (DataSnapshot child : snapshot().getChildren()) {
                // Firebase passes the key of the previous sibling as previousChildName; this stub
                // always passes null.
                database.mainThread.post(() -> listener.onChildAdded(child, null));
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (database) {
            List<ChildEventListener> listeners = database.childListeners.get(path);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = snapshot();
        database.mainThread.post(() -> listener.onDataChange(snapshot));
    }

    DataSnapshot snapshot() {
        synchronized (database) {
            List<String> keys = FirebaseDatabase.segments(path);
            if (keys.isEmpty()) {
                return new DataSnapshot(null, FirebaseDatabase.copy(database.tree));
            }
            String leaf = keys.remove(keys.size() - 1);
            TreeMap<String, Object> parent = database.node(String.join("/", keys), false);
            return new DataSnapshot(leaf, parent == null ? null : FirebaseDatabase.copy(parent.get(leaf)));
        }
    }
}
