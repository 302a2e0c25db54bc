// Stand-in for the Firebase SDK, which no registry here serves: thrown when a value cannot be
// converted, or a write goes to a read-only location.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DatabaseException extends RuntimeException {
    public DatabaseException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
