/*
 * Loads the whole database from one JSON file and keeps it in a static field until the property
 * names a different path. There is no network and no write path, and every query reads this one
 * parsed tree. Listener sets are kept per query spec in listeners, so a removal on an equal but
 * separate Query object still reaches the listener that was added.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Firebase Realtime Database client (not served here). Its stored data is the JSON
 * file named by the system property firebase.database.file, read once per file; nothing is written.
 */
public class FirebaseDatabase {

    /** Integral numbers come back as Long and others as Double, as the real client gives them. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static FirebaseDatabase instance;
    private static String instanceFile;

    private final Object root;
    final Map<String, Set<Object>> listeners = new HashMap<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            throw new IllegalStateException("Set firebase.database.file to the database's JSON file");
        }
        // The tree is reread only when the path changes, so later edits to the same file are never
        // seen. Tests pass a new temporary file each time.
        if (!file.equals(instanceFile)) {
            try (Reader reader = new FileReader(file)) {
                // Parsed as plain Maps, Lists and LONG_OR_DOUBLE numbers, so an age of 25 comes
                // back as a Long.
                instance = new FirebaseDatabase(GSON.fromJson(reader, Object.class));
                instanceFile = file;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    Object get(String path) {
        return at(root, path);
    }

    /** The value under a slash-separated path below node, or null when there is none. */
    static Object at(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }
}
