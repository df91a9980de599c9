// Stands in for the Firebase Realtime Database client: a path, optionally filtered by one child.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public class Query {
    static final Gson GSON = new Gson();
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(key(), selected())));
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        final Map<String, JsonElement> seen = new HashMap<>();
        final Runnable report = () -> {
            JsonObject now = selected();
            if (now == null) {
                now = new JsonObject();
            }
            // A child that has vanished is only forgotten here, with no onChildRemoved call; the
            // Firebase client reports removals.
            seen.keySet().retainAll(now.keySet());
            for (Map.Entry<String, JsonElement> child : now.entrySet()) {
                JsonElement before = seen.put(child.getKey(), child.getValue());
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                if (before == null) {
                    // previousChildName is always null here; Firebase passes the preceding
                    // sibling's key and gives null only for the first child.
                    listener.onChildAdded(snapshot, null);
                } else if (!before.equals(child.getValue())) {
                    listener.onChildChanged(snapshot, null);
                }
            }
        };
        FirebaseDatabase.post(() -> {
            database.childListeners.put(listener, report);
            report.run();
        });
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.post(() -> database.childListeners.remove(listener));
    }

    String key() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A copy of the node at path, only with the children whose orderBy child equals equalTo. */
    private JsonObject selected() {
        JsonElement node = database.root;
        for (String name : path.split("/")) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(name) : null;
        }
        // A string or array node reads as null here, unlike Firebase, which returns its value.
        if (!(node instanceof JsonObject)) {
            return null;
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : ((JsonObject) node).entrySet()) {
            if (equalTo == null || child.getValue() instanceof JsonObject
                    && new JsonPrimitive(equalTo).equals(((JsonObject) child.getValue()).get(orderBy))) {
                result.add(child.getKey(), child.getValue().deepCopy());
            }
        }
        return result;
    }
}
