// Stand-in for the Firebase SDK, which no registry here serves: the in-memory database never
// cancels a listener, so nothing creates one of these.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
