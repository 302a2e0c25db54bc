/*
 * Drives the quiz screen of MainActivity through Robolectric: openQuiz reaches it from the drawer,
 * page waits until the ViewPager2 shows a given page number with no answer checked, pick checks
 * that page's four options and clicks one, and finish repeats page, pick and Next up to page 10
 * and then waits for the result dialog that result reads. Each page lookup re-reads the pager's
 * current view holder, because answering and pressing Next rebind or replace the page views. Each
 * test ends with AppRobolectric.stop().
 */
package com.meldavo.fashionslang;

import static com.meldavo.fashionslang.AppRobolectric.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.meldavo.fashionslang.models.Variant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {
    @After
    public void tearDown() {
        AppRobolectric.stop();
    }

    /**
     * The four option buttons of a page; pick reads all of them and expects four distinct texts
     * among them.
     */
    static final int[] ANSWERS = {R.id.rb_q1, R.id.rb_q2, R.id.rb_q3, R.id.rb_q4};

    static MainActivity openQuiz() {
        MainActivity a = AppRobolectric.start().get();
        AppRobolectric.drawer(a, R.id.nav_quiz);
        return a;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The current page once it shows "number из 10" with nothing picked. */
    static View page(MainActivity a, int number) {
        // A one-element array lets the lambda hand the found view back out, since a lambda may
        // only capture effectively final locals.
        View[] page = new View[1];
        waitFor(() -> {
            ViewPager2 pager = a.findViewById(R.id.view_pager);
            // The pager's first child is its inner RecyclerView, and the holder at the current
            // item is the page on screen; before binding it is null, so waitFor keeps polling.
            RecyclerView.ViewHolder holder = pager == null ? null
                    : ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
            page[0] = holder == null ? null : holder.itemView;
            // Also requiring no checked button makes sure this is a freshly shown page and not the
            // just-answered one still on screen.
            return page[0] != null && text(page[0], R.id.tv_page_num).equals(number + " из 10")
                    && ((RadioGroup) page[0].findViewById(R.id.radioGroup)).getCheckedRadioButtonId() == View.NO_ID;
        });
        return page[0];
    }

    /**
     * Checks that the page asks what its word is, with four different answers, one of them right
     * and none other of that word; then picks a right or a wrong answer.
     */
    static RadioButton pick(View page, boolean right) {
        // The set counts distinct button texts, while the list keeps duplicate words so the right
        // word's frequency can be checked to be exactly one.
        Set<String> answers = new HashSet<>();
        List<String> words = new ArrayList<>();
        RadioButton picked = null;
        String answer = null;
        for (int id : ANSWERS) {
            RadioButton button = page.findViewById(id);
            Variant variant = (Variant) button.getTag();
            assertTrue(button.isEnabled());
            answers.add(button.getText().toString());
            words.add(variant.word);
            if (variant.isAnswer) answer = variant.word;
            // For right = true this is the single answer button; for false it ends as the last
            // non-answer button in ANSWERS order.
            if (variant.isAnswer == right) picked = button;
        }
        assertEquals(4, answers.size());
        assertEquals(1, Collections.frequency(words, answer));
        // The combining acute accent U+0301 is stripped so the question can be compared with the
        // plain word from the Variant.
        assertEquals(answer + " - Что это?", text(page, R.id.tv_question).replace("\u0301", ""));
        // Next stays hidden until an answer is picked; after the click every option is locked and
        // Next appears.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_next).getVisibility());
        picked.performClick();
        for (int id : ANSWERS) assertFalse(page.findViewById(id).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_next).getVisibility());
        return picked;
    }

    /** Answers the pages from number on, the first rightOnes rightly; returns the result dialog. */
    static AlertDialog finish(MainActivity a, int number, int rightOnes) {
        // Pages number through 10 are answered; page n is right while n - number < rightOnes. For
        // example, finish(a, 1, 3) answers pages 1 to 3 rightly and 4 to 10 wrongly.
        for (int n = number; n <= 10; n++) {
            View page = page(a, n);
            pick(page, n - number < rightOnes);
            page.findViewById(R.id.btn_next).performClick();
        }
        // The latest dialog may be an earlier, already closed result dialog, so it must be showing
        // and hold tv_result before it is returned.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_result) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The result text sits in the dialog's own layout, reached through its window's decor view.
     */
    static String result(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), R.id.tv_result);
    }

    @Test
    public void quizFromDrawerColoursPicksLocksGoesOnAndCloses() {
        // Page 1 is answered rightly, page 2 wrongly and pages 3 to 10 rightly through finish(a,
        // 3, 8), giving 9 right and 1 error.
        MainActivity a = openQuiz();
        View first = page(a, 1);
        RadioButton right = pick(first, true);
        assertTrue(right.isChecked());
        assertEquals(ContextCompat.getColor(a, R.color.green), right.getCurrentTextColor());
        // bound again, the answered page keeps its lock and Next
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        // Forcing a rebind of position 0 and then fetching the holder again shows that the checked
        // answer, the lock and Next come from the page's state and not from the old view.
        pager.getAdapter().notifyItemChanged(0);
        AppRobolectric.idle();
        first = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((RadioButton) first.findViewById(right.getId())).isChecked());
        for (int id : ANSWERS) assertFalse(first.findViewById(id).isEnabled());
        first.findViewById(R.id.btn_next).performClick();
        View second = page(a, 2);
        RadioButton wrong = pick(second, false);
        assertEquals(ContextCompat.getColor(a, R.color.red), wrong.getCurrentTextColor());
        second.findViewById(R.id.btn_next).performClick();

        AlertDialog dialog = finish(a, 3, 8);
        assertEquals("Правильных ответов: 9\nОшибок: 1", result(dialog));
        // The negative button closes the result dialog without a new round.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void onlyPickedAnswersCountAndRepeatStartsAfresh() {
        MainActivity a = openQuiz();
        // The first round is all wrong (0 and 10); the positive button starts again, and the
        // second round, 3 right out of 10, must not carry over anything from the first.
        AlertDialog first = finish(a, 1, 0);
        assertEquals("Правильных ответов: 0\nОшибок: 10", result(first));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !first.isShowing());
        assertEquals("Правильных ответов: 3\nОшибок: 7", result(finish(a, 1, 3)));
    }
}
