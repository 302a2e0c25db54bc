/*
 * Exercises the activity on its own: speech through the shadowed engine, drawer navigation and
 * back handling, the colour theme surviving a restart, the theme dialog surviving process death
 * and the night mode toggle. tearDown closes every activity started, so night mode set by one test
 * does not follow the next.
 */
package com.meldavo.fashionslang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.meldavo.fashionslang.AppRobolectric.screen;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }


    private static void drawer(MainActivity activity, int itemId) {
        // Drawer actions commit fragment transactions and may start background loads; idling lets
        // them finish before the test inspects the screen.
        AppRobolectric.drawer(activity, itemId);
        AppRobolectric.idle();
    }

    @Test
    public void playSpeaksTheWordAndStopEndsIt() {
        MainActivity activity = AppRobolectric.start().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the test waits until a card with a play button is
        // bound.
        AppRobolectric.waitFor(() -> list.findViewById(R.id.ib_tts) != null);
        View card = list.getChildAt(0);
        // The shown word may carry combining acute accents; they are removed before comparing with
        // the spoken text, which must begin with the word followed by " - ".
        String word = ((TextView) card.findViewById(R.id.tv_word)).getText().toString().replace("\u0301", "");
        ImageButton play = card.findViewById(R.id.ib_tts);

        play.performClick();
        AppRobolectric.idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(word + " - "));
        // The shadow reports the start and the end of the utterance at once.
        Integer id = activity.ttsStartUtteranceId.getValue();
        assertEquals(id, activity.ttsStopUtteranceId.getValue());

        // Posting the start id again by hand puts the card back into its playing state. The icon
        // should then be the stop drawable.
        activity.ttsStartUtteranceId.setValue(id);
        AppRobolectric.idle();
        ImageButton playing = list.getChildAt(0).findViewById(R.id.ib_tts);
        assertEquals(R.drawable.ic_tts_stop, shadowOf(playing.getDrawable()).getCreatedFromResId());
        playing.performClick();
        // Clicking the button while playing calls the engine's stop.
        assertTrue(shadowOf(tts).isStopped());
        activity.ttsStopUtteranceId.setValue(id);
        AppRobolectric.idle();
        ImageButton stopped = list.getChildAt(0).findViewById(R.id.ib_tts);
        // The matching stop id turns the card's icon back to play.
        assertEquals(R.drawable.ic_tts_play, shadowOf(stopped.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerOpensEachScreenAndBackClosesItThenReturns() {
        MainActivity activity = AppRobolectric.start().get();
        assertTrue(screen(activity) instanceof CatalogFragment);
        drawer(activity, R.id.nav_quiz);
        assertTrue(screen(activity) instanceof QuizFragment);
        drawer(activity, R.id.nav_net);
        assertTrue(screen(activity) instanceof NetFragment);
        drawer(activity, R.id.nav_catalog);
        // Each drawer pick pushed a back stack entry, so the stack now holds catalog, quiz, net
        // and the second catalog.
        assertTrue(screen(activity) instanceof CatalogFragment);

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START, false);
        AppRobolectric.idle();
        activity.onBackPressed();
        // Closing the drawer animates; a second of looper time plus a final computeScroll ends the
        // slide so isDrawerOpen turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll(); // the frame that ends the drawer's slide
        AppRobolectric.idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer, so the screen is unchanged.
        assertTrue(screen(activity) instanceof CatalogFragment);

        activity.onBackPressed();
        AppRobolectric.idle();
        // The next back pops one entry, from the second catalog back to net.
        assertTrue(screen(activity) instanceof NetFragment);
    }

    @Test
    public void pickedColourThemeColoursTheActionBarAfterRestart() {
        ActivityController<MainActivity> controller = AppRobolectric.start();
        drawer(controller.get(), R.id.nav_theme);
        ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(themes).populateItems();
        // Picking the second list item and confirming stores the theme and recreates the activity.
        themes.getChildAt(1).performClick(); // Blue
        AppRobolectric.idle();

        // A new activity, not a recreation, must still pick up the stored theme. This shows the
        // choice outlives the activity.
        MainActivity restarted = AppRobolectric.start().get();
        // The action bar's background is the theme's colorPrimary.
        TypedValue colorPrimary = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true);
        // The theme's primary colour, resolved from the new activity's theme, must be the value
        // the second list entry stands for.
        assertEquals(0xFF1565C0, colorPrimary.data);
    }

    @Test
    public void themeDialogOpenWhenTheProcessEndsIsRestored() {
        ActivityController<MainActivity> controller = AppRobolectric.start();
        drawer(controller.get(), R.id.nav_theme);
        MainActivity restored = AppRobolectric.restore(controller).get();
        // The dialog, saved under the tag "themes", is back in the fragment manager after the
        // saved state is restored.
        assertNotNull(restored.getSupportFragmentManager().findFragmentByTag("themes"));
    }

    @Test
    public void darkThemeSwitchesNightModeOnAndOff() {
        MainActivity activity = AppRobolectric.start().get();
        drawer(activity, R.id.nav_dark);
        // One pick turns night mode on, a second turns it off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        drawer(activity, R.id.nav_dark);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
