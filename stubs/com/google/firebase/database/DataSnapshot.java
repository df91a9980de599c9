// Stands in for the Firebase Realtime Database client: a read-only copy of a node.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null && !value.isJsonNull();
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(name, value instanceof JsonObject ? ((JsonObject) value).get(name) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Lists yield no children here, unlike Firebase.
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> child : ((JsonObject) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** The plain value: a String, Double or Boolean, a Map for a node, a List, or null. */
    public Object getValue() {
        // Firebase gives Long for whole numbers.
        return Query.GSON.fromJson(value, Object.class);
    }

    public <T> T getValue(Class<T> type) {
        return Query.GSON.fromJson(value, type);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
