/*
 * Loads a catalog of words from a raw JSON resource, the user's bookmarks from SharedPreferences
 * and the catalog's categories, and builds a ten-question quiz, exposing each through LiveData.
 * Every load and change runs as a task on the single worker executor and publishes with postValue,
 * so observers receive results on the main thread. The constructor's task must run first because
 * it sets sharedPreferences, which the bookmark tasks read, and the single-thread queue keeps that
 * order. Each bookmark change rereads the bookmarks and rebuilds the catalog, so both values stay
 * in step.
 */
package com.meldavo.fashionslang.views;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.Utils;
import com.meldavo.fashionslang.models.Bookmark;
import com.meldavo.fashionslang.models.Catalog;
import com.meldavo.fashionslang.models.Category;
import com.meldavo.fashionslang.models.Question;
import com.meldavo.fashionslang.models.Variant;
import com.meldavo.fashionslang.models.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FakeDBViewModel extends AndroidViewModel {
    /**
     * Assigned only inside the constructor's task, not in the constructor itself, so code reading
     * it outside the executor may find it null.
     */
    private SharedPreferences sharedPreferences;
    private final String pref_bookmarks = "pref_bookmarks";

    /**
     * These hold no value until the matching task posts one, so an observer attached early sees
     * nothing until then.
     */
    private MutableLiveData<Catalog> catalog = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Bookmark>> bookmarks = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Category>> categories = new MutableLiveData<>();
    private MutableLiveData<ArrayList<Question>> questions = new MutableLiveData<>();
    private Application application;
    // One worker runs the loads and bookmark changes in the order of the calls.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FakeDBViewModel(@NonNull final Application application) {
        super(application);
        this.application = application;
        // Resource and preference reads stay off the calling thread; postValue is used because
        // setValue may only be called on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sharedPreferences = application.getSharedPreferences(pref_bookmarks, Context.MODE_PRIVATE);
                Catalog catalogItm = Utils.importFromJsonObject(R.raw.catalog, Catalog.class, application.getResources());
                catalogItm = Utils.getCatalogWithBookmarks(catalogItm, sharedPreferences);
                catalog.postValue(catalogItm);
                ArrayList<Bookmark> bookmarksItm = Utils.getBookmarks(sharedPreferences);
                bookmarks.postValue(bookmarksItm);
                // Categories come from the same catalog object just posted, so the two always
                // agree.
                categories.postValue(catalogItm.categories);
            }
        });
    }

    public LiveData<Catalog> getCatalog() {
        return catalog;
    }

    public LiveData<ArrayList<Bookmark>> getBookmark() {
        return bookmarks;
    }

    public LiveData<ArrayList<Category>> getCategory() {
        return categories;
    }


    public LiveData<ArrayList<Question>> getQuiz() {
        return questions;
    }

    /**
     * Builds ten questions from a freshly loaded catalog, each with the chosen word's text and
     * four variants, three wrong and one right. onStart and onFinish run on the worker thread, and
     * onFinish fires before the questions are posted.
     */
    public void refreshQuiz(OnQuizListener onQuizListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (onQuizListener != null) onQuizListener.onStart();
                Catalog quizCatalog = Utils.importFromJsonObject(R.raw.catalog, Catalog.class, application.getResources());
                ArrayList<Integer> filteredIndexItem = new ArrayList<>();
                ArrayList<Integer> filteredIndexVar = new ArrayList<>();
                Random random = new Random();
                ArrayList<Question> questionsItem = new ArrayList<>();
                // filteredIndexItem keeps the ten asked entries distinct, so the catalog needs at
                // least ten items or this retry loop never ends.
                for (int i = 0; i < 10; i++) {
                    int randomIndex = random.nextInt(quizCatalog.items.size());
                    while (filteredIndexItem.contains(randomIndex)) {
                        randomIndex = random.nextInt(quizCatalog.items.size());
                    }
                    filteredIndexItem.add(randomIndex);
                    Word word = quizCatalog.items.get(randomIndex);
                    Question question = new Question();
                    // The display text is shown when present, otherwise the word itself.
                    question.word = word.display != null ? word.display : word.word;
                    question.question = "Что это?";
                    for (int i2 = 0; i2 < 3; i2++) {
                        int randomIndex2 = random.nextInt(quizCatalog.items.size());
                        // filteredIndexVar is never cleared between questions, so the 30 wrong
                        // variants are all distinct, and none is an entry of the asked word. Fewer
                        // than 30 items besides the asked word's entries would make this loop spin
                        // forever.
                        while (filteredIndexVar.contains(randomIndex2)
                                || quizCatalog.items.get(randomIndex2).word.equals(quizCatalog.items.get(randomIndex).word)) {
                            randomIndex2 = random.nextInt(quizCatalog.items.size());
                        }
                        filteredIndexVar.add(randomIndex2);
                        // word is reused for the wrong variant, so the right answer below is
                        // reread by randomIndex rather than taken from word.
                        word = quizCatalog.items.get(randomIndex2);
                        question.variants.add(new Variant(word.word, word.description, false));
                    }

                    // Only this variant is marked true; without the shuffle it would always sit
                    // last of the four.
                    question.variants.add(new Variant(quizCatalog.items.get(randomIndex).word, quizCatalog.items.get(randomIndex).description, true));
                    Collections.shuffle(question.variants);
                    questionsItem.add(question);
                }
                if (onQuizListener != null) onQuizListener.onFinish();
                questions.postValue(questionsItem);
            }
        });
    }

    /**
     * Passes the word to Utils.checkBookmark, then reposts the bookmark list and a catalog
     * reloaded from the resource and passed through Utils.getCatalogWithBookmarks.
     */
    public void checkBookmark(Word word) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Utils.checkBookmark(sharedPreferences, word);
                ArrayList<Bookmark> bookmarksItm = Utils.getBookmarks(sharedPreferences);
                bookmarks.postValue(bookmarksItm);
                Catalog catalogItm = Utils.importFromJsonObject(R.raw.catalog, Catalog.class, application.getResources());
                catalogItm = Utils.getCatalogWithBookmarks(catalogItm, sharedPreferences);
                catalog.postValue(catalogItm);
            }
        });
    }

    /**
     * Same refresh sequence as checkBookmark after Utils.deleteBookmark; quick successive calls
     * run one after another, and LiveData may deliver only the last posted value.
     */
    public void deleteBookmark(Bookmark bookmark) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Utils.deleteBookmark(sharedPreferences, bookmark);
                ArrayList<Bookmark> bookmarksItm = Utils.getBookmarks(sharedPreferences);
                bookmarks.postValue(bookmarksItm);
                Catalog catalogItm = Utils.importFromJsonObject(R.raw.catalog, Catalog.class, application.getResources());
                catalogItm = Utils.getCatalogWithBookmarks(catalogItm, sharedPreferences);
                catalog.postValue(catalogItm);
            }
        });
    }

    @Override
    protected void onCleared() {
        // shutdown lets already queued tasks finish but rejects new ones, so a later refreshQuiz
        // or bookmark call would throw RejectedExecutionException from execute.
        executor.shutdown();
    }

    /**
     * Both callbacks run on the worker thread, so an implementation that touches views must switch
     * to the main thread itself.
     */
    public interface OnQuizListener {
        void onFinish();

        void onStart();
    }
}
