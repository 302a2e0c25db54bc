// Stand-in for the Firebase SDK, which no registry here serves: a path in the in-memory tree,
// optionally filtered with orderByChild(key).startAt(a).endAt(b) on String values.
// Every listener call is posted to the main looper, never run inside the registering call.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class Query {
    final String path;
    final String orderKey;
    final String start;
    final String end;

    Query(String path, String orderKey, String start, String end) {
        this.path = path;
        this.orderKey = orderKey;
        this.start = start;
        this.end = end;
    }

    @NonNull
    public Query orderByChild(@NonNull String key) {
        return new Query(path, MemoryStore.normalize(key), start, end);
    }

    @NonNull
    public Query startAt(@Nullable String value) {
        return new Query(path, orderKey, value, end);
    }

    @NonNull
    public Query endAt(@Nullable String value) {
        return new Query(path, orderKey, start, value);
    }

    /** Everything is in memory already. */
    public void keepSynced(boolean keepSynced) {
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        MemoryStore.get().register(this, MemoryStore.Kind.VALUE, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        MemoryStore.get().register(this, MemoryStore.Kind.SINGLE, listener);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        MemoryStore.get().register(this, MemoryStore.Kind.CHILD, listener);
        return listener;
    }

    /** Stops value and single-value calls to the listener for this path and filter. */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        MemoryStore.get().unregister(this, listener, false);
    }

    /** Stops child calls to the listener for this path and filter. */
    public void removeEventListener(@NonNull ChildEventListener listener) {
        MemoryStore.get().unregister(this, listener, true);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Objects.equals(orderKey, other.orderKey)
                && Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }
}
