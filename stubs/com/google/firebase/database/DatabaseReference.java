// Stands in for the Firebase Realtime Database client: a node of the in-memory tree.
package com.google.firebase.database;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** Stores value as its fields (null removes the node), then tells the child listeners. */
    public void setValue(Object value) {
        String[] names = path.split("/");
        JsonObject parent = database.root;
        for (int i = 0; i < names.length - 1; i++) {
            if (!(parent.get(names[i]) instanceof JsonObject)) {
                parent.add(names[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(names[i]);
        }
        if (value == null) {
            parent.remove(key());
        } else {
            parent.add(key(), GSON.toJsonTree(value));
        }
        FirebaseDatabase.post(() -> {
            for (Runnable listener : new ArrayList<>(database.childListeners.values())) {
                listener.run();
            }
        });
    }
}
