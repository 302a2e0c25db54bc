/*
 * Tests the catalog's word list in MainActivity under Robolectric. startList waits for the list to
 * fill, and helpers find the "f0" page's RecyclerView inside the catalog fragment, read the words
 * from its WordAdapter, scroll a word's card into view, and look up chips, the toolbar menu, the
 * search view and the latest dialog. Every helper looks its views up again on each call, since
 * recreation, filtering and scrolling replace them. The tests cover sorting and the empty
 * placeholder, chip and search filtering with highlights and recreation, the bookmark star, copy,
 * share, description links with their popups, and the menu after switching screens.
 */
package com.meldavo.fashionslang;

import static com.meldavo.fashionslang.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.meldavo.fashionslang.ui.WordAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordListFragmentTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }

    /**
     * The seven words expected under the "Обувь" chip, in list order.
     */
    static final List<String> SHOES = List.of("кеды", "кроссы", "лоферы", "сникерхед", "тимбы", "челси", "шузы");

    static MainActivity startList(ActivityController<MainActivity> controller) {
        MainActivity a = controller.get();
        // More than one item means words are loaded; a lone item can be the "Ничего не найдено"
        // row checked later.
        waitFor(() -> list(a).getAdapter().getItemCount() > 1);
        return a;
    }

    /** The list on a catalog page: "f0" words, "f1" bookmarks. */
    static RecyclerView page(MainActivity a, String tag) {
        // requireView throws if the tagged page has no view yet, so the test fails instead of
        // getting null.
        Fragment catalog = AppRobolectric.screen(a);
        return catalog.getChildFragmentManager().findFragmentByTag(tag).requireView().findViewById(R.id.recyclerView);
    }

    static RecyclerView list(MainActivity a) {
        return page(a, "f0");
    }

    static List<String> words(MainActivity a) {
        WordAdapter adapter = (WordAdapter) list(a).getAdapter();
        List<String> words = new ArrayList<>();
        // A word can appear more than once, as the two "капсула" entries show, so callers using
        // indexOf get its first position.
        for (int i = 0; i < adapter.getItemCount(); i++) words.add(adapter.getWord(i));
        return words;
    }

    /** The card at the position if it is laid out within the list's bounds, else null. */
    static View shown(MainActivity a, int pos) {
        View card = list(a).getLayoutManager().findViewByPosition(pos);
        // findViewByPosition can return a card laid out outside the visible area; it counts only
        // if its vertical span overlaps the list, for example bottom 0 means it lies just above
        // the top.
        return card != null && card.getBottom() > 0 && card.getTop() < list(a).getHeight() ? card : null;
    }

    /** Scrolls the list to the first card of the word and returns it. */
    static View card(MainActivity a, String word) {
        int pos = words(a).indexOf(word);
        // Scrolling takes effect at the next layout pass, so the card is awaited before it is
        // returned.
        list(a).scrollToPosition(pos);
        waitFor(() -> shown(a, pos) != null);
        return shown(a, pos);
    }

    static int star(MainActivity a, String word) {
        // getCreatedFromResId gives the drawable resource the star was loaded from, which is
        // compared with R.drawable ids.
        return shadowOf(((ImageButton) card(a, word).findViewById(R.id.ib_bookmark)).getDrawable()).getCreatedFromResId();
    }

    static Chip chip(MainActivity a, String text) {
        // Both chip groups are searched; a missing chip raises AssertionError naming its text.
        for (int group : new int[]{R.id.chipGroup1, R.id.chipGroup2}) {
            ViewGroup chips = list(a).getRootView().findViewById(group);
            for (int i = 0; i < chips.getChildCount(); i++) {
                if (((Chip) chips.getChildAt(i)).getText().toString().equals(text)) return (Chip) chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + text);
    }

    static Menu menu(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
    }

    static SearchView search(MainActivity a) {
        return (SearchView) menu(a).findItem(R.id.search).getActionView();
    }

    /** True when the action bar menu holds the search item and nothing else. */
    static boolean onlySearch(MainActivity a) {
        // Exactly one menu item, and that item is search.
        return menu(a).size() == 1 && menu(a).getItem(0).getItemId() == R.id.search;
    }

    static AlertDialog dialog() {
        // This is whatever dialog was shown last, so callers use it right after the action that
        // opens it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lifts a finger on the link that starts with linkText in the word's description. Robolectric's
     * text layout maps a touch only to a line's start or end, so the card's link handler gets the
     * text from the link on, touched at its start.
     */
    static void tapLink(MainActivity a, String word, String linkText) {
        TextView tv = card(a, word).findViewById(R.id.tv_description);
        CharSequence text = tv.getText();
        // If linkText is absent, indexOf returns -1 and subSequence throws, failing the test.
        Spannable fromLink = (Spannable) text.subSequence(text.toString().indexOf(linkText), text.length());
        // The touch point is the top-left corner of the text area, inside the padding, which maps
        // to offset 0 of fromLink, the link's first character.
        tv.getMovementMethod().onTouchEvent(tv, fromLink, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                tv.getTotalPaddingLeft(), tv.getTotalPaddingTop(), 0));
    }

    static View find(View view, Class<?> type) {
        // Depth-first search in child order; the view itself is tested before its children.
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listShowsCatalogSortedAndPlaceholderWhenNothingMatches() {
        MainActivity a = startList(AppRobolectric.start());
        List<String> sorted = new ArrayList<>(words(a));
        // sort(null) uses String's natural order, and the adapter must already list the 36 words
        // in that order.
        sorted.sort(null);
        assertEquals(36, sorted.size());
        assertEquals(sorted, words(a));
        // The card's title carries an accent mark that the adapter's plain word lacks.
        assertEquals("а́утфит", text(card(a, "аутфит"), R.id.tv_word));

        search(a).setQuery("нет такого", false);
        // With no match the list holds a single child, the placeholder titled by tv_title.
        waitFor(() -> list(a).getChildCount() == 1 && list(a).getChildAt(0).getId() == R.id.tv_title);
        assertEquals("Ничего не найдено", text(list(a), R.id.tv_title));
    }

    @Test
    public void chipsFilterByAnyCheckedCategory() {
        MainActivity a = startList(AppRobolectric.start());
        // Chips combine with OR: "Обувь" gives SHOES, adding "Шопинг" widens the list to 18, and
        // unchecking both brings back all 36.
        chip(a, "Обувь").performClick();
        assertEquals(SHOES, words(a));
        chip(a, "Шопинг").performClick();
        assertEquals(18, words(a).size());
        chip(a, "Обувь").performClick();
        chip(a, "Шопинг").performClick();
        assertEquals(36, words(a).size());
    }

    @Test
    public void searchNarrowsAndHighlightsAndSurvivesRecreationWithChips() {
        ActivityController<MainActivity> controller = AppRobolectric.start();
        MainActivity a = startList(controller);
        chip(a, "Обувь").performClick();
        search(a).setQuery("кросс", false);
        // "сникерхед" is kept although its word does not contain "кросс", so the search matches
        // more than the word itself.
        assertEquals(List.of("кроссы", "сникерхед"), words(a));
        Spanned title = (Spanned) ((TextView) card(a, "кроссы").findViewById(R.id.tv_word)).getText();
        // The highlight covers offsets 0 to 5, the five letters of "кросс" at the start of
        // "кроссы".
        BackgroundColorSpan mark = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        assertEquals(0, title.getSpanStart(mark));
        assertEquals(5, title.getSpanEnd(mark));
        assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);

        controller.recreate();
        MainActivity b = controller.get();
        // After recreation the list and the toolbar menu are rebuilt asynchronously, so both are
        // awaited before the restored query and chip are checked.
        waitFor(() -> list(b).getAdapter().getItemCount() == 2 && menu(b).findItem(R.id.search) != null);
        assertEquals("кросс", search(b).getQuery().toString());
        assertTrue(chip(b, "Обувь").isChecked());
        assertEquals(List.of("кроссы", "сникерхед"), words(b));
    }

    @Test
    public void starSetsAndClearsBookmark() {
        MainActivity a = startList(AppRobolectric.start());
        // Each click toggles the bookmark, and the star changes only after the list rebinds, hence
        // the waits.
        assertEquals(R.drawable.ic_unbookmark, star(a, "кеды"));
        card(a, "кеды").findViewById(R.id.ib_bookmark).performClick();
        waitFor(() -> star(a, "кеды") == R.drawable.ic_bookmark);
        card(a, "кеды").findViewById(R.id.ib_bookmark).performClick();
        waitFor(() -> star(a, "кеды") == R.drawable.ic_unbookmark);
    }

    @Test
    public void copyPutsWordOnClipboardWithToast() {
        MainActivity a = startList(AppRobolectric.start());
        card(a, "худи").findViewById(R.id.ib_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the word, " - " and its description.
        assertEquals("худи - Толстовка с капюшоном, часто с карманом-кенгуру. От англ. hood — капюшон.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Текст скопирован", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooserWithWord() {
        MainActivity a = startList(AppRobolectric.start());
        card(a, "кеды").findViewById(R.id.ib_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT carries the actual share intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("кеды - Обувь на плоской резиновой подошве с тканевым верхом.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkOpensWordPopupAndGoScrollsToIt() {
        MainActivity a = startList(AppRobolectric.start());
        // Tapping "лук" in the description of "аутфит" opens a dialog titled with the accented
        // word; its positive button closes it and scrolls the list to "лук".
        tapLink(a, "аутфит", "лук");
        AlertDialog d = dialog();
        assertEquals("лу́к", text(d.getWindow().getDecorView(), R.id.alertTitle));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int pos = words(a).indexOf("лук");
        waitFor(() -> shown(a, pos) != null && !d.isShowing());
    }

    @Test
    public void linkToSharedWordOffersMenuAndGoChecksHiddenWordsChip() {
        MainActivity a = startList(AppRobolectric.start());
        // With only "Шопинг" checked, the "Одежда" entry of "капсула" is filtered out of the list.
        chip(a, "Шопинг").performClick();
        tapLink(a, "лимитка", "капсул");
        // The popup offering both "капсула" entries is the newest window, so its ListView is
        // searched from the last window view.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView entries = (ListView) find(windows.get(windows.size() - 1), ListView.class);
        // The popup's rows are laid out asynchronously, so both are awaited before one is clicked.
        waitFor(() -> entries.getChildCount() == 2);
        assertEquals("капсула (одежда )", entries.getAdapter().getItem(0).toString());
        assertEquals("капсула (шопинг )", entries.getAdapter().getItem(1).toString());
        entries.performItemClick(entries.getChildAt(0), 0, 0);

        AlertDialog d = dialog();
        assertTrue(text(d.getWindow().getDecorView(), android.R.id.message).startsWith("Небольшой набор вещей"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Going to a word the chips hide checks its category chip so that the card can be shown
        // and scrolled to.
        waitFor(() -> chip(a, "Одежда").isChecked());
        int pos = words(a).indexOf("капсула");
        waitFor(() -> shown(a, pos) != null);
        assertEquals("Одежда ", text(shown(a, pos), R.id.tv_categories));
    }

    @Test
    public void otherScreenAndBackLeaveOnlyThatScreensMenu() {
        MainActivity a = startList(AppRobolectric.start());
        assertTrue(onlySearch(a));
        // The quiz screen leaves the toolbar menu empty; both back and the drawer return to the
        // catalog with only search and all 36 words.
        AppRobolectric.drawer(a, R.id.nav_quiz);
        waitFor(() -> menu(a).size() == 0);
        a.onBackPressed();
        waitFor(() -> onlySearch(a) && list(a).getAdapter().getItemCount() == 36);
        AppRobolectric.drawer(a, R.id.nav_quiz);
        waitFor(() -> menu(a).size() == 0);
        AppRobolectric.drawer(a, R.id.nav_catalog);
        waitFor(() -> onlySearch(a) && list(a).getAdapter().getItemCount() == 36);

        // Chips and search still filter after the catalog has been left and reopened.
        chip(a, "Обувь").performClick();
        assertEquals(SHOES, words(a));
        search(a).setQuery("кросс", false);
        assertEquals(List.of("кроссы", "сникерхед"), words(a));
    }
}
