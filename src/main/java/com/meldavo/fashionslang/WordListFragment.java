/*
 * Shows the slang word list with live text search and category filter chips, with actions on each
 * word to bookmark, copy, share, speak aloud or open linked words in a dialog. The catalog and the
 * category list come from a view model shared with the activity. Catalog updates replace the
 * adapter's data, and category updates rebuild the chips. Checked chips collect category names in
 * categoryFilter, and search text goes to the adapter. Before the list changes, the first visible
 * word and its pixel offset are saved as a scroll anchor, and the adapter's onAfterSearchText
 * callback scrolls back to it. The search text and the checked categories are written to the saved
 * state and applied again when the view and menu are rebuilt.
 */
package com.meldavo.fashionslang;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.meldavo.fashionslang.models.Catalog;
import com.meldavo.fashionslang.models.Category;
import com.meldavo.fashionslang.models.Word;
import com.meldavo.fashionslang.ui.WordAdapter;
import com.meldavo.fashionslang.views.FakeDBViewModel;

import java.util.ArrayList;
import java.util.Locale;

public class WordListFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private static final String CATEGORY_FILTER = "CATEGORY_FILTER";
    private static final String SEARCH_TEXT = "SEARCH_TEXT";

    /**
     * Word taken from the arguments. It is scrolled to once, when the first catalog arrives, and
     * is then set to null so that later catalog updates do not jump again.
     */
    private String scroll_to_word;

    /**
     * Names of the currently checked categories, taken from chip tags and passed to the adapter's
     * filterCategory. A name is added only if it is absent, so the list holds no duplicates.
     */
    private ArrayList<String> categoryFilter = new ArrayList<>();
    /**
     * Category names whose chips start checked when the chips are rebuilt. It is filled in
     * onCreateView from the saved state or from the live filter, and it is emptied in onPause.
     */
    private ArrayList<String> retainedCategoryFilter = new ArrayList<>();
    /**
     * Query read from the saved state. onCreateOptionsMenu puts it back into the search view.
     */
    private String retainedSearchString;
    private FakeDBViewModel dbViewModel;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private WordAdapter wordAdapter;
    private LinearLayoutManager layoutManager;
    private ChipGroup chipGroup1;
    private ChipGroup chipGroup2;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Scroll anchor. It holds the word of the first visible row and, in lastOffset, that row's top
     * in pixels. An empty lastWord means no restore is pending.
     */
    private String lastWord="";
    private int lastOffset;

    @Override
    public void onPause() {
        // Stops any text-to-speech playback before the fragment leaves the foreground.
        mainactivity.ttsStop();
        retainedCategoryFilter.clear();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing is saved until onCreateOptionsMenu has created the search view, and then neither
        // the query nor the category filter is stored.
        if (searchView != null) {
            outState.putString(SEARCH_TEXT, searchView.getQuery().toString());
            outState.putStringArrayList(CATEGORY_FILTER, categoryFilter);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and neither the search view nor
        // the query restore is set up.
        setHasOptionsMenu(true);
        // One instance for the activity, shared with the bookmarks page.
        dbViewModel = new ViewModelProvider(requireActivity()).get(FakeDBViewModel.class);
        // Null when there are no arguments or when the key is absent.
        scroll_to_word = getArguments() != null ? getArguments().getString(Utils.scroll_to_word) : null;

    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        View layout = inflater.inflate(R.layout.word_layout, container, false);

        wordAdapter = new WordAdapter(new WordAdapter.WordListener() {
            @Override
            public void onLinkClick(String tag) {
            }

            @Override
            public void onBookmark(Word word) {
                // Bookmark handling is left to the shared view model, so other pages that observe
                // it see the same state.
                dbViewModel.checkBookmark(word);
            }

            @Override
            public void onCopy(Word word) {
                ClipboardManager clipboard = (ClipboardManager)
                        maincontext.getSystemService(Context.CLIPBOARD_SERVICE);
                // If the clipboard service is unavailable, nothing is copied and no toast is
                // shown.
                if (clipboard != null) {
                    // The clip label is the bare word. The content is the Utils.shareWord text,
                    // the same text used by share and by speech.
                    ClipData clip = ClipData.newPlainText(word.word, Utils.shareWord(word));
                    clipboard.setPrimaryClip(clip);
                    Toast toast = Toast.makeText(thisFragment.getContext(), getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onShare(Word word) {
                ShareCompat.IntentBuilder.from(mainactivity)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.share_data))
                        .setText(Utils.shareWord(word))
                        .startChooser();
            }

            @Override
            public void onLinkClick(View v, ArrayList<Word> link) {
                // An empty link list does nothing. A single word opens its dialog directly.
                // Several words open a popup menu with one entry per word, formatted as "word
                // (categories)" with the categories in lower case, e.g. "drip (style)".
                if (!link.isEmpty()) {
                    if (link.size() == 1) {
                        showWordPopup(link.get(0));
                    } else {
                        PopupMenu popupMenu = new PopupMenu(mainactivity, v, Gravity.CENTER,
                                R.attr.actionOverflowMenuStyle, 0);
                        for (Word word : link) {
                            String title = String.format(Locale.ENGLISH,"%s (%s)", word.word, word.categoriesDisplay.toLowerCase());
                            MenuItem item = popupMenu.getMenu().add(title);
                            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    showWordPopup(word);
                                    return false;
                                }

                            });
                        }
                        popupMenu.show();
                    }
                }
            }

            @Override
            public void onAfterSearchText(String lastText, String text) {
                // The adapter calls this after it applies a new search text, so the list returns
                // to the anchor that saveScroll stored.
                restoreScroll();
            }

            @Override
            public void onPlayTTS(Word word) {
                String text = Utils.shareWord(word);
                // The word id serves as the utterance id. The start and stop observers below use
                // it to mark the matching row.
                mainactivity.ttsPlay(text,word.id);
            }

            @Override
            public void onStopTTS() {
                mainactivity.ttsStop();
            }

        }, Utils.getColorFromAttrs(ctx, R.attr.colorAccent),
                Utils.getColorFromAttrs(ctx, R.attr.colorListBackground),
                Utils.wordPrefix
        );
        recyclerView = layout.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(wordAdapter);

        chipGroup1 = layout.findViewById(R.id.chipGroup1);
        chipGroup2 = layout.findViewById(R.id.chipGroup2);

        dbViewModel.getCatalog().observe(getViewLifecycleOwner(), new Observer<Catalog>() {
            @Override
            public void onChanged(Catalog catalog) {

                // Halts any fling before the data is swapped.
                recyclerView.stopScroll();
                wordAdapter.submitData(catalog.items);
                mainactivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The scroll target applies only on the first delivery. Clearing it stops
                        // later catalog changes from pulling the list back.
                        if (!TextUtils.isEmpty(scroll_to_word)) {
                            scrollToWord(scroll_to_word);
                            scroll_to_word = null;
                        }
                    }
                });
            }
        });

        // A single listener is shared by every category chip. It updates categoryFilter and
        // filters the adapter.
        checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
                mainactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (compoundButton instanceof Chip) {
                            Chip chip = (Chip) compoundButton;
                            String tag = chip.getTag().toString();
                            if (chip.isChecked()) {
                                if (!categoryFilter.contains(tag)) {
                                    categoryFilter.add(tag);
                                }
                            } else {
                                categoryFilter.remove(tag);
                            }
                            recyclerView.stopScroll();
                            // Waits in 1 ms sleeps until the list reports that it is not computing
                            // layout, before the adapter's contents are changed.
                            while (recyclerView.isComputingLayout()) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // The anchor is saved before filtering, so the position can be
                                // restored to the same word afterwards.
                                saveScroll();
                                wordAdapter.filterCategory(categoryFilter);
                            } catch (IllegalStateException e) {
                                // the list may still be busy with layout; the filter change is skipped
                            }
                        }

                    }
                });
            }
        };

        dbViewModel.getCategory().observe(getViewLifecycleOwner(), new Observer<ArrayList<Category>>() {
            @Override
            public void onChanged(ArrayList<Category> categories) {
                if (categories != null) {
                    // Chips are rebuilt from scratch on every categories emission, so old chips
                    // are removed first.
                    chipGroup1.removeAllViews();
                    if (chipGroup2 != null)
                        chipGroup2.removeAllViews();

                    // first half of the categories goes to chipGroup1, the rest to chipGroup2 if present
                    int cnt = categories.size() / 2;
                    int j = 0;
                    int i = 0;
                    while (j < cnt && i < cnt) {
                        Category category = categories.get(j);
                        Chip chip = new Chip(maincontext, null, R.attr.FilterChipChoiceStyle);
                        chip.setText(category.description);
                        chip.setTag(category.name);
                        // The chip id is the category's index in the list, as given by indexOf,
                        // which returns the first equal element.
                        chip.setId(categories.indexOf(category));
                        chip.setContentDescription(category.description);
                        // Only chips in the first half get a content description and are marked as
                        // accessibility headings.
                        ViewCompat.setAccessibilityHeading(chip, true);
                        chip.setOnCheckedChangeListener(checkedChangeListener);
                        // The listener is attached before setChecked, so checking a retained chip
                        // runs onCheckedChanged. That adds the name to categoryFilter and
                        // refilters the adapter.
                        if (retainedCategoryFilter != null && retainedCategoryFilter.contains(category.name))
                            chip.setChecked(true);
                        chipGroup1.addView(chip);
                        i++;
                        j++;
                    }

                    while (i < categories.size()) {
                        Category category = categories.get(i);
                        Chip chip = new Chip(maincontext, null, R.attr.FilterChipChoiceStyle);
                        chip.setText(category.description);
                        chip.setTag(category.name);
                        chip.setId(categories.indexOf(category));
                        chip.setOnCheckedChangeListener(checkedChangeListener);
                        if (retainedCategoryFilter != null && retainedCategoryFilter.contains(category.name))
                            chip.setChecked(true);
                        if (chipGroup2 != null)
                            chipGroup2.addView(chip);
                        else
                            chipGroup1.addView(chip);

                        i++;
                    }
                }
            }
        });

        if (savedInstanceState != null) {
            retainedSearchString = savedInstanceState.getString(SEARCH_TEXT, null);
            ArrayList<String> retList = savedInstanceState.getStringArrayList(CATEGORY_FILTER);
            retainedCategoryFilter.clear();
            if (retList != null)
                retainedCategoryFilter.addAll(retList);
        }

        // The field outlives the view. If this instance already had an active filter when its view
        // is recreated, that filter replaces the list read from the saved state.
        if (categoryFilter != null && categoryFilter.size() > 0) {
            retainedCategoryFilter.clear();
            retainedCategoryFilter.addAll(categoryFilter);
        }

        // Marks the row whose utterance id started speaking, and the next observer clears the mark
        // when speech stops.
        mainactivity.ttsStartUtteranceId.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer id) {
                wordAdapter.setItemState(id, true);
            }
        });

        mainactivity.ttsStopUtteranceId.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer id) {
                wordAdapter.setItemState(id, false);
            }
        });
        return layout;
    }

    /**
     * Scrolls to the first row that contains the word and pulses its card. A word missing from the
     * current list still gets its card animation set, but no scroll happens.
     */
    public void scrollToWord(String word) {
        wordAdapter.setAnimCard(word);
        int pos = wordAdapter.getPosition(word);
        // The row is placed at the top of the list (offset 0). A negative position means the word
        // is not in the current list.
        if (pos > -1)
            layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    private void showWordPopup(Word word) {
        // The title uses display when it is non-empty, otherwise the bare word. Both the title and
        // the description are parsed as HTML.
        Spanned spTitle = Html.fromHtml(TextUtils.isEmpty(word.display) ? word.word : word.display);
        // Links are removed from the description shown in the dialog.
        Spannable spMessage = Utils.removeLinks(Html.fromHtml(word.description));

        AlertDialog.Builder customAlert = new AlertDialog.Builder(mainactivity)
                .setCancelable(true)
                .setTitle(spTitle)
                .setMessage(spMessage)
                .setPositiveButton(R.string.Go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the word is not in the current filtered list, the first chip in each
                        // group whose tag appears in word.category is checked. Through the shared
                        // listener this adds that category to the filter, and the position is then
                        // looked up again.
                        int pos = wordAdapter.getPosition(word);
                        if (pos < 0) {
                            for (int i = 0; i < chipGroup1.getChildCount(); i++) {
                                View child = chipGroup1.getChildAt(i);
                                if (child instanceof Chip) {
                                    Chip chip = (Chip) child;
                                    if (word.category.contains(chip.getTag().toString())) {
                                        chip.setChecked(true);
                                        // break stops at one chip per group.
                                        break;
                                    }
                                }
                            }
                            if (chipGroup2 != null)
                                for (int i = 0; i < chipGroup2.getChildCount(); i++) {
                                    View child = chipGroup2.getChildAt(i);
                                    if (child instanceof Chip) {
                                        Chip chip = (Chip) child;
                                        if (word.category.contains(chip.getTag().toString())) {
                                            chip.setChecked(true);
                                            break;
                                        }
                                    }
                                }
                            // Looked up again because checking a chip may have changed the
                            // adapter's contents.
                            int newPos = wordAdapter.getPosition(word);

                            wordAdapter.setAnimCard(word.word);
                            layoutManager.scrollToPositionWithOffset(newPos, 0);
                        } else {
                            wordAdapter.setAnimCard(word.word);
                            layoutManager.scrollToPositionWithOffset(pos, 0);
                        }

                    }
                }).setNegativeButton(R.string.Close, null);

        customAlert.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items before inflating, so the search item is not added twice.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);

        // The search view is built with the action bar's themed context and installed as the
        // item's action view. It is expanded and focused right away.
        searchView = new SearchView(mainactivity.getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(searchMenuItem, searchView);
        searchView.setOnQueryTextListener(this);
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);
        searchView.requestFocusFromTouch();

        if (!TextUtils.isEmpty(retainedSearchString)) {
            searchMenuItem.expandActionView();
            // Setting the restored query calls onQueryTextChange, so the list is filtered again.
            // clearFocus then moves focus off the field.
            searchView.setQuery(retainedSearchString, true);
            searchView.clearFocus();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting is left to default handling, since filtering happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Saves the anchor first. The adapter later calls onAfterSearchText, which restores the
        // scroll.
        saveScroll();
        wordAdapter.setSearchText(s);
        return true;
    }

    private void saveScroll() {
        int pos = layoutManager.findFirstVisibleItemPosition();
        lastWord = wordAdapter.getWord(pos);
        View content = layoutManager.findViewByPosition(pos);
        // lastOffset is updated only when the row's view is found. Otherwise it keeps its previous
        // value.
        if (content != null)
            lastOffset = content.getTop();
    }

    private void restoreScroll() {
        mainactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int pos = wordAdapter.getPosition(lastWord);
                // Restores only a non-empty anchor that is present in the current list, then
                // clears it so the restore happens once. An anchor that is not found stays
                // pending.
                if (!TextUtils.isEmpty(lastWord) && pos > -1) {
                    layoutManager.scrollToPositionWithOffset(pos, lastOffset);
                    lastWord = "";
                }
            }
        });
    }


}
