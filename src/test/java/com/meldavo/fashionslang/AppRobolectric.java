package com.meldavo.fashionslang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does and waits for the work that it hands to background threads.
 */
public final class AppRobolectric {
    private AppRobolectric() {
    }

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        idle();
        return controller;
    }

    /** Ends the process under the activity, then starts it again from the state that it saved. */
    public static ActivityController<MainActivity> restore(ActivityController<MainActivity> controller) {
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup(state);
        started.add(restored);
        idle();
        return restored;
    }

    /** Ends what start() opened: an activity left open would follow a later test's night mode. */
    public static void stop() {
        for (ActivityController<MainActivity> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Picks the drawer item, as a user does. */
    public static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The screen that the activity shows. */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives background loads time to post their results, then runs them. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
