/*
 * Shows the bookmarks as a list inside the catalog and lets the user remove a bookmark, jump to
 * its word or leave the page. Bookmarks come from the activity-scoped FakeDBViewModel, and
 * deletions go back to it. The list refreshes through LiveData instead of the fragment editing the
 * adapter. Moving to a word and leaving are handed to the parent CatalogFragment.
 */
package com.meldavo.fashionslang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.models.Bookmark;
import com.meldavo.fashionslang.ui.BookmarkAdapter;
import com.meldavo.fashionslang.views.FakeDBViewModel;

import java.util.ArrayList;

/**
 * The bookmarks page of the catalog. It shares the activity's FakeDBViewModel with the word list,
 * so a bookmark changed on one page shows on the other.
 */
public class BookmarkFragment extends BaseFragment {
    private FakeDBViewModel dbViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to the activity, not to this fragment, returns the same
        // FakeDBViewModel instance the word list gets.
        dbViewModel = new ViewModelProvider(requireActivity()).get(FakeDBViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the RecyclerView itself; attachToRoot is false because the fragment
        // manager adds the returned view to the container.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.bookmark_layout, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(new BookmarkAdapter.BookmarkListener() {
            @Override
            public void onRemove(Bookmark bookmark) {
                // Only the view model is changed; the row disappears when the observed list is
                // posted again.
                dbViewModel.deleteBookmark(bookmark);
            }

            // Both callbacks cast the parent to CatalogFragment, so this fragment must be hosted
            // as a child of a CatalogFragment.
            @Override
            public void onClick(Bookmark bookmark) {
                ((CatalogFragment) requireParentFragment()).goToWord(bookmark.word);
            }

            @Override
            public void onExit() {
                ((CatalogFragment) requireParentFragment()).showList();
            }
        });
        recyclerView.setAdapter(bookmarkAdapter);

        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so a rebuilt view never feeds a stale adapter.
        dbViewModel.getBookmark().observe(getViewLifecycleOwner(), new Observer<ArrayList<Bookmark>>() {
            @Override
            public void onChanged(ArrayList<Bookmark> bookmarks) {
                bookmarkAdapter.submitList(bookmarks);
            }
        });
        return recyclerView;
    }
}
