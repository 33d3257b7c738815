// Stand-in for the Firebase Realtime Database, a server that cannot be had here: an in-memory tree shared by the process.
// A snapshot is a copy of the value at one place when the event was made; a node's value is a HashMap.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object child = value;
        String childKey = key;
        for (String part : path.split("/")) {
            childKey = part;
            child = child instanceof Map ? ((Map<?, ?>) child).get(part) : null;
        }
        return new DataSnapshot(childKey, child);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
