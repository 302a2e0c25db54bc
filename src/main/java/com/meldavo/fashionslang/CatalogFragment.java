/*
 * Hosts a horizontal ViewPager2 of child-fragment pages and keeps it in step with a bottom
 * navigation bar. A tap on a menu item moves the pager to a fixed position and asks the adapter to
 * rebind that page. showList and goToWord let other code jump to the word list page from outside.
 * Both fields are set in onCreateView, so these methods work only after the view exists.
 */
package com.meldavo.fashionslang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.meldavo.fashionslang.ui.ViewPagerAdapter;

public class CatalogFragment extends BaseFragment implements BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager2 viewPager2;   // переключатель страниц фрагментов (список слов, закладки, заметки)
    private BottomNavigationView bottomNavigation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Opts the fragment into the host's options menu, which is separate from the bottom
       // navigation menu handled below.
       setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.catalog_layout, container, false);
        bottomNavigation = view.findViewById(R.id.bottomNavigation);

        viewPager2 = view.findViewById(R.id.viewpager2);
        // Built on the child fragment manager and this fragment's lifecycle, so the pages are
        // owned, saved and destroyed along with this fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), getLifecycle());

        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // Tapping the item that is already checked comes here rather than to
        // onNavigationItemSelected, so the pager does not move.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                Toast.makeText(maincontext, "Reselected", Toast.LENGTH_SHORT).show();
            }
        });

        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager2.setAdapter(adapter);
        // The order of adding sets the positions used below: 0 is the word list and 1 is
        // bookmarks.
        adapter.addFragment(new WordListFragment());
        adapter.addFragment(new BookmarkFragment());
        return view;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true lets the bar mark the tapped item as checked, while false for an unknown
        // id leaves the selection unchanged.
        switch (item.getItemId()){
            case R.id.navigation_bookmarks:
                viewPager2.setCurrentItem(1);
                viewPager2.getAdapter().notifyItemChanged(1);
                return true;
            case R.id.navigation_list:
                viewPager2.setCurrentItem(0);
                viewPager2.getAdapter().notifyItemChanged(0);
                return true;
            case R.id.navigation_notes:
                viewPager2.setCurrentItem(2);
                viewPager2.getAdapter().notifyItemChanged(2);
                return true;
            default: return false;
        }
    }

    //переключает на страницу списка слов
    public void showList() {
        viewPager2.setCurrentItem(0);
        // setCurrentItem does not fire the navigation listener, so the bar's checked item is
        // updated by hand to match the page.
        bottomNavigation.getMenu().findItem(R.id.navigation_list).setChecked(true);
    }

    //переключает на страницу списка слов и прокручивает список к слову
    public void goToWord(String word) {
        showList();
        // FragmentStateAdapter tags each page "f" + its item id, which is its position here.
        WordListFragment wordList = (WordListFragment) getChildFragmentManager().findFragmentByTag("f0");
        // The lookup returns null if the word list page has not been created yet, and then no
        // scrolling happens.
        if (wordList != null) wordList.scrollToWord(word);
    }
}
