/*
 * Checks the bookmarks page end to end: words are bookmarked from the word list cards, then the
 * page is opened from the bottom navigation. From there the test deletes a row, opens a word back
 * in the list and exits once the page is empty. Each step waits until the shared view model's
 * change reaches both pages.
 */
package com.meldavo.fashionslang;

import static com.meldavo.fashionslang.AppRobolectric.waitFor;
import static com.meldavo.fashionslang.WordListFragmentTest.card;
import static com.meldavo.fashionslang.WordListFragmentTest.page;
import static com.meldavo.fashionslang.WordListFragmentTest.shown;
import static com.meldavo.fashionslang.WordListFragmentTest.star;
import static com.meldavo.fashionslang.WordListFragmentTest.words;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }

    /** The rows of the bookmarks page by word. */
    static Map<String, View> rows(MainActivity a) {
        Map<String, View> rows = new HashMap<>();
        // Only laid-out children are read. A child without tv_word, such as the one holding the
        // exit button once the list is empty, is left out of the map.
        RecyclerView rv = page(a, "f1");
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView word = rv.getChildAt(i).findViewById(R.id.tv_word);
            if (word != null) rows.put(word.getText().toString(), rv.getChildAt(i));
        }
        return rows;
    }

    static void openBookmarks(MainActivity a, String... words) {
        a.findViewById(R.id.navigation_bookmarks).performClick();
        // Waits until the pager is on page 1 and exactly the given words are listed. Extra or
        // missing rows keep it waiting until the five-second timeout.
        waitFor(() -> ((ViewPager2) a.findViewById(R.id.viewpager2)).getCurrentItem() == 1
                && rows(a).keySet().equals(Set.of(words)));
    }

    @Test
    public void bookmarksListDeleteShowInListAndExit() {
        MainActivity a = WordListFragmentTest.startList(AppRobolectric.start());
        ViewPager2 pager = a.findViewById(R.id.viewpager2);
        card(a, "кеды").findViewById(R.id.ib_bookmark).performClick();
        waitFor(() -> star(a, "кеды") == R.drawable.ic_bookmark);
        card(a, "худи").findViewById(R.id.ib_bookmark).performClick();
        // The star icon changing to ic_bookmark shows the bookmark reached the shared data before
        // the page is opened.
        waitFor(() -> star(a, "худи") == R.drawable.ic_bookmark);

        openBookmarks(a, "кеды", "худи");
        rows(a).get("кеды").findViewById(R.id.iv_delete).performClick();
        // Deleting кеды leaves only худи on the page.
        waitFor(() -> rows(a).keySet().equals(Set.of("худи")));
        rows(a).get("худи").performClick();
        int pos = words(a).indexOf("худи");
        // Clicking a row returns to page 0 and scrolls the word list until the card at худи's
        // index is shown.
        waitFor(() -> pager.getCurrentItem() == 0 && shown(a, pos) != null);
        // The deletion on the bookmarks page also clears the star on the word list.
        waitFor(() -> star(a, "кеды") == R.drawable.ic_unbookmark);

        openBookmarks(a, "худи");
        rows(a).get("худи").findViewById(R.id.iv_delete).performClick();
        // Removing the last bookmark leaves one child with an exit button instead of rows.
        waitFor(() -> page(a, "f1").getChildAt(0).findViewById(R.id.btn_exit) != null);
        page(a, "f1").getChildAt(0).findViewById(R.id.btn_exit).performClick();
        // Exit returns to page 0, and the star of the removed bookmark is cleared there too.
        waitFor(() -> pager.getCurrentItem() == 0 && star(a, "худи") == R.drawable.ic_unbookmark);
    }
}
