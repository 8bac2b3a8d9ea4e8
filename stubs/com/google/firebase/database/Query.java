/*
 * Unlike the real client, a listener hears the data only once, one main-looper post after it is
 * added, and never again. Nothing here changes the data, so no later event could come. keepSynced
 * does nothing. Queries are immutable copies: each ordering, filter or limit call returns a new
 * Query, and the spec string in listeners ties together equal copies.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Stand-in for the Firebase Realtime Database client's Query. Children are ordered by the ordering
 * child's value (missing, false, true, numbers, strings, then objects) and then by key, filtered by
 * equalTo and cut by limitToLast. A listener gets the current data once, posted to the main thread.
 */
public class Query {

    final FirebaseDatabase database;
    final String path;
    private String orderBy;
    private Object equal;
    private boolean filtered;
    private int limit;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderBy = child;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.equal = value;
        query.filtered = true;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** All data is held in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners().add(listener);
        // The callback checks registration again when the post runs, so removing the listener
        // first means it never fires.
        post(() -> {
            if (listeners().contains(listener)) {
                listener.onDataChange(snapshot());
            }
        });
        return listener;
    }

    /**
     * Child listeners get only onChildAdded, once per child in query order, and previous carries
     * the key before each child. Changed, removed and moved events never come, since the data
     * never changes.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners().add(listener);
        post(() -> {
            String previous = null;
            for (DataSnapshot child : snapshot().getChildren()) {
                if (listeners().contains(listener)) {
                    listener.onChildAdded(child, previous);
                }
                previous = child.getKey();
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners().remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners().remove(listener);
    }

    /** The listeners of every query with this path, order, filter and limit, as the real client keeps them. */
    private Set<Object> listeners() {
        // By identity: firebase-ui's listener is a List, whose hash changes as it fills.
        return database.listeners.computeIfAbsent(path + "?" + orderBy + "=" + filtered + equal + "&" + limit,
                spec -> Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.equal = equal;
        query.filtered = filtered;
        query.limit = limit;
        return query;
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(database, path);
        Object node = database.get(path);
        if (!(node instanceof Map)) {
            return new DataSnapshot(ref, node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        // equalTo keeps only children whose ordering value equals the string. A numeric stored
        // value never matches, because Long and String are never equal.
        children.removeIf(child -> filtered && !Objects.equals(ordering(child), equal));
        children.sort(Comparator.comparing(this::ordering, Query::compare).thenComparing(Map.Entry::getKey));
        // A limit of 0 means no limit here, whereas the real client's limitToLast rejects values
        // below 1. For example, with 5 children and limit 2, the last two in sorted order remain.
        if (limit > 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> value = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            value.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(ref, value.isEmpty() ? null : value);
    }

    private Object ordering(Map.Entry<String, Object> child) {
        return orderBy == null ? null : FirebaseDatabase.at(child.getValue(), orderBy);
    }

    private static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null || a instanceof Map) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
