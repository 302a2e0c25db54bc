// Stand-in for the Firebase SDK, which no registry here serves: in-memory anonymous auth.
// Every auth-state callback is posted to the main looper, never run inside the calling method.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Registers the listener and posts one call to it with the current state. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        post(listener);
    }

    /** Unregisters the listener; calls already posted to it are dropped. */
    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @Nullable
    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * Keeps the signed-in user, or creates one with a random uid. Returns an already successful
     * task, and posts a call to every auth-state listener.
     */
    @NonNull
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        List<AuthStateListener> toTell;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString());
            }
            user = currentUser;
            toTell = new ArrayList<>(listeners);
        }
        AuthResult result = () -> user;
        for (AuthStateListener listener : toTell) {
            post(listener);
        }
        return Tasks.forResult(result);
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean registered;
            synchronized (this) {
                registered = listeners.contains(listener);
            }
            if (registered) listener.onAuthStateChanged(this);
        });
    }

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }
}
