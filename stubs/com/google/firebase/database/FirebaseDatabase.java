// Stand-in for the Firebase Realtime Database, a server that cannot be had here: an in-memory tree shared by the process.
// Writes change the tree at once; each listener whose place is at, under or over a write gets a snapshot,
// posted to the main thread, and one after it is added.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final HashMap<String, Object> root = new HashMap<>();
    private final Map<ValueEventListener, List<String>> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void update(List<String> path, Map<String, Object> update) {
        HashMap<String, Object> node = root;
        for (String key : path) {
            // This stub keeps intermediate maps even when they end up empty, where Firebase holds
            // no empty nodes.
            if (!(node.get(key) instanceof HashMap)) node.put(key, new HashMap<String, Object>());
            node = (HashMap<String, Object>) node.get(key);
        }
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == null) node.remove(entry.getKey());
            else node.put(entry.getKey(), copy(entry.getValue()));
        }
        // This stub notifies every listener at, above or below the written place even when its
        // value is unchanged, unlike Firebase, which raises value events only on change.
        for (Map.Entry<ValueEventListener, List<String>> listener : listeners.entrySet()) {
            List<String> place = listener.getValue();
            int shared = Math.min(place.size(), path.size());
            if (place.subList(0, shared).equals(path.subList(0, shared))) post(listener.getKey(), place);
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener) {
        listeners.put(listener, path);
        post(listener, path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void post(ValueEventListener listener, List<String> path) {
        Object value = root;
        for (String key : path) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(value));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.containsKey(listener)) listener.onDataChange(snapshot);
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }
}
