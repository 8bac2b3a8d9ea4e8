/*
 * Offers only child paths and keys. There are no writes, setValue or push.
 */
package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's DatabaseReference: a path in FirebaseDatabase.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
