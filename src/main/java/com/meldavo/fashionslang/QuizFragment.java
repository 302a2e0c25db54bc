/*
 * Runs a paged quiz. On view creation it builds a ViewPager2 with swiping turned off, backed by a
 * QuestionsPagerAdapter, feeds the adapter from the view model's quiz list and asks the view model
 * to refresh. The adapter calls back either to move to a given page or, on finish, to count the
 * chosen variants as right or wrong and show a result dialog whose Repeat button refreshes again.
 * startRefresh shows a modal progress dialog while the refresh runs, then reattaches the adapter
 * and dismisses it. onCreate must run before onCreateView, because the view model used by both the
 * observer and startRefresh is obtained there.
 */
package com.meldavo.fashionslang;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.meldavo.fashionslang.models.Question;
import com.meldavo.fashionslang.models.Variant;
import com.meldavo.fashionslang.ui.QuestionsPagerAdapter;
import com.meldavo.fashionslang.views.FakeDBViewModel;

import java.util.ArrayList;
import java.util.Locale;

public class QuizFragment extends BaseFragment {

    private ViewPager2 viewPager;
    private QuestionsPagerAdapter questionsPagerAdapter;
    private FakeDBViewModel dbViewModel;
    private AlertDialog progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so a recreated view gets the same view model instance and the
        // quiz list it already holds.
        dbViewModel = new ViewModelProvider(this).get(FakeDBViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.quiz_layout, container, false);

        // Not cancelable, so the user cannot dismiss it while a refresh is running; startRefresh
        // shows it and dismisses it.
        progressBar = new AlertDialog.Builder(mainactivity).setCancelable(false).setView(R.layout.progressbar_layout).create();

        viewPager = v.findViewById(R.id.view_pager);
        viewPager.setUserInputEnabled(false); // Disable slide swiping
        questionsPagerAdapter = new QuestionsPagerAdapter(maincontext, new QuestionsPagerAdapter.OnQuestionsClickListener() {
            @Override
            public void onNextPageClick(int pageNum) {
                // With swiping off, this callback is the only way the pager moves forward; pageNum
                // is the index the adapter asks for.
                viewPager.setCurrentItem(pageNum);
            }

            @Override
            public void onFinish(ArrayList<Question> items) {
                // Counts per variant, not per question: each selected correct variant adds a right
                // answer and each selected wrong one adds an error, so 3 questions answered
                // correct, correct, wrong give 2 and 1.
                int rightAnswers = 0;
                int errorsCount = 0;
                for (Question q : items) {
                    for (Variant va : q.variants) {
                        if (va.isUserSet && va.isAnswer) rightAnswers++;
                        if (va.isUserSet && !va.isAnswer) errorsCount++;
                    }
                }

                // QuizResult is a format with two integer placeholders, filled with the right and
                // error counts and then parsed as HTML; Locale.ENGLISH keeps the digits ASCII.
                Spanned result = HtmlCompat.fromHtml(String.format(Locale.ENGLISH, getString(R.string.QuizResult), rightAnswers, errorsCount),
                        HtmlCompat.FROM_HTML_MODE_COMPACT);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.question_result_layout, null);
                ((TextView) dialogLayout.findViewById(R.id.tv_result)).setText(result);

                // Cancel has no listener, so it only closes the dialog and leaves the finished
                // quiz on screen, while Repeat loads a new one.
                AlertDialog dialog = new AlertDialog.Builder(mainactivity).setCancelable(false)
                        .setView(dialogLayout) // set the view from XML
                        .setPositiveButton(R.string.Repeat, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startRefresh();
                            }
                        })
                        .setNegativeButton(R.string.Cancel, null)
                        .create();

                dialog.show();
            }
        });
        viewPager.setAdapter(questionsPagerAdapter);
        // Keeps one neighbouring page built on each side of the current one.
        viewPager.setOffscreenPageLimit(1);

        dbViewModel.getQuiz().observe(getViewLifecycleOwner(), new Observer<ArrayList<Question>>() {
            @Override
            public void onChanged(ArrayList<Question> questions) {
                // Null emissions are ignored so the adapter keeps its current list.
                if (questions == null) return;
                questionsPagerAdapter.submitList(questions);
                // Called after submitList so every page rebinds to the new questions.
                questionsPagerAdapter.notifyDataSetChanged();
            }
        });

        // Runs on every view creation, so coming back to this fragment loads a fresh quiz.
        startRefresh();

        return v;
    }

    private void startRefresh() {
        // Both callbacks go through runOnUiThread before touching views, so they work on whichever
        // thread the view model calls them from.
        dbViewModel.refreshQuiz(new FakeDBViewModel.OnQuizListener() {
            @Override
            public void onStart() {
                mainactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.show();
                    }
                });
            }

            @Override
            public void onFinish() {
                mainactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the adapter to null and back rebuilds all pages from the new
                        // data and returns the pager to its first page, so a repeated quiz starts
                        // at question one.
                        viewPager.setAdapter(null);
                        viewPager.setAdapter(questionsPagerAdapter);
                        progressBar.dismiss();
                    }
                });
            }
        });
    }
}
