/*
 * Exercises WordDialog through its AlertDialog: ok fills the four input fields, presses the
 * positive button and reports the first field that shows an error, while the listener lambda
 * collects every WordNet the dialog passes on. One test feeds a bad value into one field per
 * press, then valid input twice with the dialog still open. The other recreates the activity,
 * saves from the restored dialog found by its tag, and checks that after AppRobolectric.restore no
 * fragment with that tag is left. The dialog field is set by each test before ok is used.
 */
package com.meldavo.fashionslang;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.meldavo.fashionslang.models.WordNet;
import com.meldavo.fashionslang.ui.WordDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The add/edit dialog's input rules: OK passes the word on only when every field is acceptable. */
@RunWith(RobolectricTestRunner.class)
public class WordDialogTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }

    /**
     * FIELDS and NAMES are parallel arrays: the same index gives a field's id and the name ok
     * reports for it.
     */
    private static final int[] FIELDS = {R.id.et_word, R.id.et_description, R.id.et_synonyms, R.id.et_example};
    private static final String[] NAMES = {"word", "description", "synonyms", "example"};
    private AlertDialog dialog;

    @Test
    public void okRejectsEachBadFieldAndPassesValidInput() {
        MainActivity activity = AppRobolectric.start().get();
        List<WordNet> saved = new ArrayList<>();
        // The listener only appends the word it receives; "me" later shows up as the createUser of
        // the word's first variant.
        new WordDialog("me", null, 0, (d, word, isEdit) -> saved.add(word))
                .show(activity.getSupportFragmentManager(), "word");
        AppRobolectric.idle();
        // The newest dialog Robolectric has seen is the one just shown by this fragment.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected errors come from resources, so the test follows the app's wording.
        String empty = activity.getString(R.string.text_is_empty);
        String bad = activity.getString(R.string.text_is_incorrect);

        // Each line breaks one field and keeps the others valid, so the reported field and message
        // pin down one rule.
        assertEquals("word: " + empty, ok("", "шапка", "", ""));           // required, empty
        assertEquals("description: " + bad, ok("Кепка", "ab", "", ""));    // required, under 3
        assertEquals("synonyms: " + bad, ok("Кепка", "шапка", "кеп<ка", "")); // bad character
        assertEquals("example: " + bad, ok("Кепка", "шапка", "", "123"));  // digits only
        assertEquals("synonyms: " + bad, ok("Кепка", "шапка", "-- ...", "")); // no letters
        assertEquals("example: " + bad, ok("Кепка", "шапка", "", "см. www.site.ru")); // forbidden
        // None of the six rejected presses reached the listener.
        assertTrue(saved.isEmpty());

        // three letters are enough for a required field; optional ones may be empty or short
        assertNull(ok("Кеп", "шапка", "", "ок"));
        assertEquals(1, saved.size());
        // wordSearch holds the word in upper case: "Кеп" becomes "КЕП".
        assertEquals("КЕП", saved.get(0).wordSearch);
        assertEquals("me", saved.get(0).variants.get(0).createUser);

        // the listener kept the dialog open: a second press passes one variant again
        assertNull(ok("Кепи", "шапка", "", ""));
        // The first saved word still has one variant after the second press, so that press did not
        // add to it.
        assertEquals(1, saved.get(0).variants.size());
        assertEquals(1, saved.get(1).variants.size());
    }

    @Test
    public void addDialogStaysOneAcrossRotation_andClosesWhenRestoredAfterTheProcessEnded() {
        ActivityController<MainActivity> controller = AppRobolectric.start();
        List<WordNet> saved = new ArrayList<>();
        new WordDialog("me", null, 0, (d, word, isEdit) -> saved.add(word))
                .show(controller.get().getSupportFragmentManager(), "word");
        AppRobolectric.idle();
        // Recreation rebuilds the fragment under tag "word", so the dialog is fetched again from
        // the new activity's fragment manager.
        controller.recreate();
        AppRobolectric.idle();
        dialog = (AlertDialog) ((WordDialog) controller.get().getSupportFragmentManager().findFragmentByTag("word")).getDialog();
        assertTrue(dialog.findViewById(R.id.et_word).isEnabled());
        assertNull(ok("Кепка", "шапка", "", ""));
        // The word reaches the same saved list after recreation, so the listener given before
        // recreate still receives it.
        assertEquals("Кепка", saved.get(0).word);

        MainActivity restored = AppRobolectric.restore(controller).get();
        // After restore no fragment with tag "word" exists, so the dialog does not come back.
        assertNull(restored.getSupportFragmentManager().findFragmentByTag("word"));
    }

    /** Types the four fields, presses OK and returns "field: error" for the field showing one. */
    private String ok(String... texts) {
        // Errors from the previous press are cleared first, so the loop after OK sees only errors
        // set by this press.
        for (int i = 0; i < FIELDS.length; i++) {
            EditText field = dialog.findViewById(FIELDS[i]);
            field.setText(texts[i]);
            field.setError(null);
        }
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Fields are checked in FIELDS order, so when several are invalid the earliest one is
        // reported.
        for (int i = 0; i < FIELDS.length; i++) {
            CharSequence error = ((EditText) dialog.findViewById(FIELDS[i])).getError();
            if (error != null) return NAMES[i] + ": " + error;
        }
        return null;
    }
}
