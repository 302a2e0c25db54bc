/*
 * Shows bookmarks in a RecyclerView, or a single placeholder row with an exit button when the list
 * is empty. submitList copies the given entries into the adapter's own list and rebinds
 * everything. Each bound row forwards taps on the row and on its delete icon to the listener with
 * that row's Bookmark rather than a position; with a null listener these taps do nothing.
 */
package com.meldavo.fashionslang.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.models.Bookmark;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Any view type other than ITEM inflates the empty layout, so this value only has to differ
     * from ITEM.
     */
    private static final int EMPTY = -1;
    private static final int ITEM = 1;

    public interface BookmarkListener{
        void onRemove(Bookmark bookmark);
        void onClick(Bookmark bookmark);
        void onExit();
    }
    private BookmarkListener bookmarkListener;
    public BookmarkAdapter(BookmarkListener bookmarkListener) {
        this.bookmarkListener = bookmarkListener;
    }

    private ArrayList<Bookmark> items = new ArrayList<>();
    /**
     * Copies newItems instead of keeping the reference, so later changes to the caller's list are
     * not seen until the next submit; a null argument throws from addAll.
     */
    public void submitList(ArrayList<Bookmark> newItems){
        items.clear();
        items.addAll(newItems);
        // Every row is rebound, since no per-item change information is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so every position gets the same
        // type.
        if (items.size() == 0) return EMPTY;
        return ITEM;
    }
    static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        Button btn_exit;
        EmptyHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            btn_exit = itemView.findViewById(R.id.btn_exit);
        }
    }
    static class BookmarkHolder extends RecyclerView.ViewHolder {
        View main;
        TextView tv_word, tv_value;
        ImageView iv_delete;
        BookmarkHolder(View itemView) {
            super(itemView);
            this.main = itemView;
            tv_word = itemView.findViewById(R.id.tv_word);
            tv_value = itemView.findViewById(R.id.tv_value);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View v1;
        switch (viewType) {
            case ITEM:
                v1 = inflater.inflate(R.layout.bookmark_item, parent, false);
                viewHolder = new BookmarkHolder(v1);
                break;
            default:
                v1 = inflater.inflate(R.layout.empty_bookmark_item, parent, false);
                viewHolder = new EmptyHolder(v1);
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case ITEM:
                final Bookmark bookmark = items.get(position);
                BookmarkHolder bookmarkHolder = (BookmarkHolder) holder;
                // Both fields are parsed as HTML, so markup inside them is rendered as styled
                // text.
                bookmarkHolder.tv_word.setText(HtmlCompat.fromHtml(bookmark.word, HtmlCompat.FROM_HTML_MODE_COMPACT));
                bookmarkHolder.tv_value.setText(HtmlCompat.fromHtml(bookmark.value, HtmlCompat.FROM_HTML_MODE_COMPACT));
                // Listeners capture this bind's bookmark, and setting them again on each bind
                // replaces those left by a recycled holder.
                bookmarkHolder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bookmarkListener != null) bookmarkListener.onClick(bookmark);
                    }
                });
                bookmarkHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bookmarkListener != null) bookmarkListener.onRemove(bookmark);
                    }
                });
                break;
            // The placeholder holds no bookmark, so only the exit button is wired.
            default: {
                EmptyHolder emptyHolder = (EmptyHolder) holder;
                emptyHolder.btn_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bookmarkListener != null) bookmarkListener.onExit();
                    }
                });
            }
        }
    }
    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder row exists; getItemAt has to
        // guard the same case.
        if (items.size() == 0) return 1;
        return items.size();
    }

    public Bookmark getItemAt(int position){
        // The placeholder position has no bookmark behind it, so callers get null and must handle
        // it.
        if (items.size() == 0) return null;
        return items.get(position);
    }
}
