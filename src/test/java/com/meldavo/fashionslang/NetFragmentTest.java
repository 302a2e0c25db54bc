/*
 * Drives the shared dictionary screen through the real activity and drawer, while seeding and
 * reading the Firebase Realtime Database tree directly to check what the screen shows and what it
 * writes. Before each test, setUp empties the whole tree and signs in anonymously. That uid
 * becomes me, the author of the words and variants treated as the user's own, while OTHER and
 * "third-user" are foreign authors. Words live under words/ keyed by the upper-cased word, which
 * seed, read and the add dialog all agree on. Cards and variant rows are found by their text among
 * bound view holders, so the tall screen keeps every card bound.
 */
package com.meldavo.fashionslang;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.meldavo.fashionslang.AppRobolectric.idle;
import static com.meldavo.fashionslang.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.meldavo.fashionslang.models.WordNet;
import com.meldavo.fashionslang.models.WordVariant;
import com.meldavo.fashionslang.ui.WordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shared dictionary screen, opened from the drawer, against the in-memory database stand-in.
 * Its tree and signed-in user live for the whole process, so each test starts from an empty tree.
 * The screen is tall enough for every card to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NetFragmentTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }

    private static final String OTHER = "other-user";
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String me;

    @Before
    public void setUp() {
        // Removing the root clears both words and options, so a premoderation switch written by
        // one test cannot change what the next test shows.
        db.removeValue();
        FirebaseAuth.getInstance().signInAnonymously();
        // The uid is read after signing in; it is the author id the screen will record for this
        // user's words, variants and votes.
        me = FirebaseAuth.getInstance().getUid();
    }

    @Test
    public void termsShowOnEntering_agreeStays_cancelLeaves_infoShowsThemAgain() {
        // Entering the screen shows the terms dialog. Agreeing closes it and keeps NetFragment.
        AlertDialog terms = openNet();
        assertNotNull(terms.findViewById(R.id.message));
        terms.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(terms.isShowing());
        assertTrue(screen() instanceof NetFragment);

        menu().performIdentifierAction(R.id.net_info, 0);
        idle();
        AlertDialog again = dialog();
        // The info menu item builds a new terms dialog rather than reshowing the first one.
        assertNotSame(terms, again);
        assertTrue(again.isShowing());
        assertNotNull(again.findViewById(R.id.message));
        again.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // A new activity asks for the terms again; declining with the negative button returns to
        // the catalog screen.
        openNet().getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> screen() instanceof CatalogFragment);
    }

    @Test
    public void listShowsModeratedWords_searchNarrowsByPrefix_premoderationOffShowsAll() {
        seed(word("Кепка", OTHER, variant("шапка", OTHER, true)));
        seed(word("Кеды", OTHER, variant("обувь", OTHER, true)));
        seed(word("Жакет", OTHER, variant("пиджак", OTHER, true)));
        // Only Лук's single variant is unmoderated, which makes it the one word hidden while
        // premoderation is on.
        seed(word("Лук", OTHER, variant("образ", OTHER, false)));
        openNetAndAgree();
        // With no options in the tree, unmoderated variants stay hidden, so Лук is missing from
        // the list.
        waitFor(() -> shown().equals(set("Кепка", "Кеды", "Жакет")));
        TextView banner = activity.findViewById(R.id.connection_status);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Соединение установлено", banner.getText().toString());

        // Writing premoderate false into options shows Лук without reopening the screen, so the
        // screen follows the options live.
        db.child("options").setValue(Collections.singletonMap("premoderate", false));
        waitFor(() -> shown().equals(set("Кепка", "Кеды", "Жакет", "Лук")));

        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("ке", false);
        waitFor(() -> shown().equals(set("Кепка", "Кеды")));
    }

    @Test
    public void addWritesUpperCasedKey_rejectsBadFieldAndExistingWord() {
        openNetAndAgree();
        activity.findViewById(R.id.btnAddWord).performClick();
        idle();
        AlertDialog add = dialog();
        EditText description = add.findViewById(R.id.et_description);
        // A description that fails the screen's validation shows an error on the field, and
        // nothing is written under КЕПКА.
        fill(add, "Кепка", "http://x");
        add.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.text_is_incorrect), String.valueOf(description.getError()));
        assertNull(read("КЕПКА"));

        fill(add, "Кепка", "шапка с козырьком");
        add.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> !add.isShowing());
        // A valid add stores the word as typed, under its upper-cased key, with this user as
        // creator and the description as the first variant.
        WordNet stored = read("КЕПКА");
        assertEquals("Кепка", stored.word);
        assertEquals(me, stored.createUser);
        assertEquals("шапка с козырьком", stored.variants.get(0).description);
        waitFor(() -> shown().equals(set("Кепка")));

        activity.findViewById(R.id.btnAddWord).performClick();
        idle();
        // turned while open, the dialog still reports a taken word
        controller.recreate();
        idle();
        AlertDialog twice = (AlertDialog) ((WordDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag("net")).getDialog();
        // The lower-case "кепка" maps to the same key КЕПКА, so it counts as taken. The dialog
        // stays open with a message, and the stored variant keeps its old description.
        fill(twice, "кепка", "другое описание");
        twice.getButton(BUTTON_POSITIVE).performClick();
        TextView message = twice.findViewById(R.id.et_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.word_already_exists), message.getText().toString());
        assertTrue(twice.isShowing());
        assertEquals("шапка с козырьком", read("КЕПКА").variants.get(0).description);
    }

    @Test
    public void authorEditsOwnVariantBehindHiddenOne_andAddsAnother() {
        // The word has OTHER's unmoderated variant at index 0 and the user's own unmoderated one
        // at index 1. Only the user's own is listed, because own variants show even unmoderated.
        seed(word("Шарф", me, variant("чужое", OTHER, false), variant("моё", me, false)));
        openNetAndAgree();
        waitFor(() -> row("Шарф", "моё") != null);
        assertNull(row("Шарф", "чужое"));

        row("Шарф", "моё").findViewById(R.id.ib_edit).performClick();
        idle();
        AlertDialog edit = dialog();
        assertEquals("моё", ((EditText) edit.findViewById(R.id.et_description)).getText().toString());
        fill(edit, null, "исправленное");
        edit.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> row("Шарф", "исправленное") != null);
        // Only stored index 1 changes, so the edit maps the visible row back to its stored index
        // past the hidden variant.
        assertEquals(List.of("чужое", "исправленное"), descriptions(read("ШАРФ")));

        card("Шарф").findViewById(R.id.ib_add).performClick();
        idle();
        AlertDialog add = dialog();
        fill(add, null, "второе");
        add.getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> row("Шарф", "второе") != null);
        // A new variant from the card's add button is appended at the end of the stored list.
        assertEquals(List.of("чужое", "исправленное", "второе"), descriptions(read("ШАРФ")));
    }

    @Test
    public void authorDeletesOwnVariantBehindHiddenOne_thenTheWord() {
        seed(word("Шарф", me, variant("чужое", OTHER, false),
                variant("первое", me, false), variant("второе", me, false)));
        openNetAndAgree();
        waitFor(() -> row("Шарф", "первое") != null);

        row("Шарф", "первое").findViewById(R.id.ib_delete).performClick();
        idle();
        // In the delete confirmation the negative button is the one that confirms.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> row("Шарф", "первое") == null);
        // The row at stored index 1 is removed, and the hidden variant before it stays.
        assertEquals(List.of("чужое", "второе"), descriptions(read("ШАРФ")));

        card("Шарф").findViewById(R.id.ib_delete).performClick();
        idle();
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown().isEmpty());
        // Deleting from the card removes the whole word key, so read returns null.
        assertNull(read("ШАРФ"));
    }

    @Test
    public void votesOnOthersVariantsCountOnce() {
        seed(word("Пальто", OTHER, variant("скрытое", "third-user", false),
                variant("первое", OTHER, true), variant("второе", OTHER, true)));
        openNetAndAgree();
        waitFor(() -> row("Пальто", "второе") != null);

        row("Пальто", "первое").findViewById(R.id.ib_likeUp).performClick();
        waitFor(() -> count("первое", R.id.tv_countUp).equals("1"));
        row("Пальто", "второе").findViewById(R.id.ib_likeDown).performClick();
        waitFor(() -> count("второе", R.id.tv_countDown).equals("1"));
        assertEquals("0", count("первое", R.id.tv_countDown));

        row("Пальто", "первое").findViewById(R.id.ib_likeDown).performClick();
        idle();
        // A second vote by the same user on a variant, even in the other direction, is refused
        // with a toast and changes nothing.
        assertEquals(activity.getString(R.string.already_rated), ShadowToast.getTextOfLatestToast());
        List<WordVariant> variants = read("ПАЛЬТО").variants;
        assertTrue(variants.get(0).likeUp.isEmpty() && variants.get(0).likeDown.isEmpty());
        assertEquals(List.of(me), variants.get(1).likeUp);
        assertTrue(variants.get(1).likeDown.isEmpty());
        // Each vote stored this user's uid once, in the list for its direction, at the variant's
        // real stored index.
        assertEquals(List.of(me), variants.get(2).likeDown);
    }

    @Test
    public void myWordsKeepsWordsTheUserCreatedOrGaveAVariant() {
        seed(word("Кепка", me, variant("моя", me, false)));
        // Шарф was created by OTHER but has a variant by this user, so it counts as the user's
        // word; Пальто has neither.
        seed(word("Шарф", OTHER, variant("чужое", OTHER, true), variant("моё", me, false)));
        seed(word("Пальто", OTHER, variant("чужое", OTHER, true)));
        openNetAndAgree();
        waitFor(() -> shown().equals(set("Кепка", "Шарф", "Пальто")));

        View myWords = menu().findItem(R.id.myWords).getActionView().findViewById(R.id.checkbox);
        myWords.performClick();
        // Ticking the checkbox in the myWords action view keeps words the user created or gave a
        // variant to.
        waitFor(() -> shown().equals(set("Кепка", "Шарф")));
        myWords.performClick();
        // Unticking brings back the full list.
        waitFor(() -> shown().equals(set("Кепка", "Шарф", "Пальто")));
    }

    private AlertDialog openNet() {
        // Each call starts a new activity and replaces the controller and activity fields; later
        // helpers use the newest ones.
        controller = AppRobolectric.start();
        activity = controller.get();
        AppRobolectric.drawer(activity, R.id.nav_net);
        // Waits for both the net screen and its terms dialog, since the dialog can appear after
        // the fragment is committed.
        waitFor(() -> screen() instanceof NetFragment && dialog() != null && dialog().isShowing());
        return dialog();
    }

    private void openNetAndAgree() {
        openNet().getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private Object screen() {
        return AppRobolectric.screen(activity);
    }

    private Menu menu() {
        // The menu is taken from the activity's action bar toolbar, where the screen's search,
        // info and myWords items live.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    private static AlertDialog dialog() {
        // Returns whichever dialog was shown last, so it must be called right after the action
        // that opens the wanted dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the word dialog; a null word leaves the (locked) word field as it is. */
    private static void fill(AlertDialog dialog, String word, String description) {
        if (word != null) ((EditText) dialog.findViewById(R.id.et_word)).setText(word);
        ((EditText) dialog.findViewById(R.id.et_description)).setText(description);
    }

    private Set<String> shown() {
        Set<String> words = new HashSet<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Positions without a bound holder give null and are skipped, so only cards laid out on
        // screen are counted.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.tv_word);
            if (title != null) words.add(title.getText().toString());
        }
        return words;
    }

    private View card(String word) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.tv_word);
            if (title != null && title.getText().toString().equals(word)) return holder.itemView;
        }
        return null;
    }

    private View row(String word, String description) {
        // Looks only inside the card's nested variants list, so a description shared by two words
        // is found only under the given word.
        View card = card(word);
        if (card == null) return null;
        RecyclerView variants = card.findViewById(R.id.tv_recyclerview);
        for (int i = 0; i < variants.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = variants.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.tv_description))
                    .getText().toString().equals(description)) return holder.itemView;
        }
        return null;
    }

    private String count(String description, int id) {
        // Only rows of Пальто are read, since only the vote test needs counts.
        return ((TextView) row("Пальто", description).findViewById(id)).getText().toString();
    }

    private void seed(WordNet word) {
        // setValue on words/<upper-cased word> replaces anything stored under that key.
        db.child("words").child(word.wordSearch).setValue(word);
    }

    private WordNet read(String key) {
        WordNet[] value = new WordNet[1];
        boolean[] done = {false};
        // A single value event returns the stored word once, or null when the key is absent. The
        // flag lets waitFor spin the main looper until the callback runs.
        db.child("words").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue(WordNet.class);
                done[0] = true;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // onCancelled sets nothing, so a cancelled read fails through waitFor's five-second
        // timeout.
        waitFor(() -> done[0]);
        return value[0];
    }

    private static WordNet word(String text, String creator, WordVariant... variants) {
        WordNet word = new WordNet();
        word.word = text;
        // The key is the upper-cased text, the same key the add dialog writes, so seeded words and
        // added words share one namespace.
        word.wordSearch = text.toUpperCase();
        word.createUser = creator;
        Collections.addAll(word.variants, variants);
        return word;
    }

    private static WordVariant variant(String description, String creator, boolean moderated) {
        WordVariant variant = new WordVariant();
        variant.description = description;
        variant.createUser = creator;
        // Votes are left as the model creates them; the vote test relies on them starting empty.
        variant.isModerated = moderated;
        return variant;
    }

    private static List<String> descriptions(WordNet word) {
        List<String> list = new ArrayList<>();
        // Descriptions are kept in stored order, hidden variants included, so index shifts are
        // visible in assertions.
        for (WordVariant variant : word.variants) list.add(variant.description);
        return list;
    }

    private static Set<String> set(String... words) {
        // Sets make the shown-words checks ignore list order and duplicates.
        return new HashSet<>(List.of(words));
    }
}
