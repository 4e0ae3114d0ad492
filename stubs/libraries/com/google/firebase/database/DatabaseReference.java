/*
 * Stand-in for Firebase's DatabaseReference: a path in FirebaseDatabase's in-memory tree.
 * getValue() reads back what is stored there (a Map of children for an inner node).
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private static int pushed;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** A child under a key that no other push in this process has had. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys here come from a counter; Firebase push keys are time-based, 20 characters.
            return child("-K" + (++pushed));
        }
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores synchronously and unconverted, unlike Firebase.
     */
    public void setValue(Object value) {
        synchronized (database) {
            String[] names = path.split("/");
            parent(names).put(names[names.length - 1], value);
        }
    }

    public Object getValue() {
        synchronized (database) {
            String[] names = path.split("/");
            return parent(names).get(names[names.length - 1]);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String[] names) {
        Map<String, Object> node = database.root;
        for (int i = 0; i < names.length - 1; i++) {
            Object next = node.get(names[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(names[i], next);
            }
            node = (Map<String, Object>) next;
        }
        return node;
    }
}
