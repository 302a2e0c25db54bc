// Stand-in for the Firebase SDK, which no registry here serves: one in-memory tree per process.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(MemoryStore.normalize(path));
    }

    /** Writes apply at once, so nothing is ever outstanding. */
    public void purgeOutstandingWrites() {
    }
}
