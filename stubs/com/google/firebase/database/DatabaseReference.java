// Stand-in for the Firebase SDK, which no registry here serves: a location in the in-memory tree.
// Writes change the tree at once, post the listener calls, and return an already successful task.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {
    DatabaseReference(String path) {
        super(path, null, null, null);
    }

    @NonNull
    public DatabaseReference child(@NonNull String path) {
        return new DatabaseReference(MemoryStore.normalize(this.path + "/" + path));
    }

    /** Stores the value converted with Gson; null deletes the node. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        MemoryStore.get().write(path, MemoryStore.toPlain(value));
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> removeValue() {
        MemoryStore.get().write(path, null);
        return Tasks.forResult(null);
    }
}
