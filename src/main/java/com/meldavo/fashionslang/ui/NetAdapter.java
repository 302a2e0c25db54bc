/*
 * Lists words, each word row holding a nested RecyclerView fed by a SecondAdapter built on every
 * bind, with all nested lists sharing one view pool. submitData stores the full list in
 * originalItems, and updateFilters derives the shown items from it, either all of them or only
 * those where findUser matches the current user, then dispatches a DiffUtil result and calls
 * OnAfterSubmit. setUserUUID and setModerate rebind every row so the nested adapters pick up the
 * new user or moderation flag. When no item passes, one placeholder row is shown instead.
 */
package com.meldavo.fashionslang.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.models.WordNet;

import java.util.ArrayList;

public class NetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private static final int ITEM = 1;
    private static final int EMPTY = 2;

    public interface NetListener {
        void VariantEdit(final WordNet word, final int position);
        void VariantLikeUp(final WordNet word, final int position);
        void VariantLikeDown(final WordNet word, final int position);
        void Delete(final WordNet word);

        void VariantDelete(final WordNet word, final int position);
        void OnAfterSubmit();
        void Add();
    }

    private String userUUID;
    private final NetListener netListener;
    public NetAdapter (String userUUID, NetListener netListener) {
        this.userUUID = userUUID;
        this.netListener = netListener;
    }
    /**
     * Only rebinds rows; it does not rerun updateFilters, so with showOnlyUsersWord on, the shown
     * set keeps the previous user's filter until the next submit or toggle.
     */
    public void setUserUUID(String userUUID){
        this.userUUID = userUUID;
        notifyDataSetChanged();
    }
    /**
     * Lets variant rows of the nested lists be reused across different word rows.
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Handed to every SecondAdapter created on bind.
     */
    private boolean isModerate = true;

    public static class NetCatalogHolder extends RecyclerView.ViewHolder {
        public TextView tv_title;
        public RecyclerView tv_recyclerview;

        ImageButton ib_likeUp, ib_likeDown, ib_add, ib_delete;
        TextView tv_countUp, tv_countDown;

        View main;
        CardView cardView;
        public NetCatalogHolder(View itemView) {
            super(itemView);
            this.main = itemView;
            tv_title = itemView.findViewById(R.id.tv_word);
            tv_recyclerview = itemView.findViewById(R.id.tv_recyclerview);
            ib_likeDown = itemView.findViewById(R.id.ib_likeDown);
            tv_countDown = itemView.findViewById(R.id.tv_countDown);
            ib_likeUp = itemView.findViewById(R.id.ib_likeUp);
            tv_countUp = itemView.findViewById(R.id.tv_countUp);

            ib_add = itemView.findViewById(R.id.ib_add);
            ib_delete = itemView.findViewById(R.id.ib_delete);

            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        EmptyHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on emptiness, matching the single placeholder count below.
        if (items.size() == 0) return EMPTY;
        return ITEM;
    }
    @Override
    public int getItemCount() {
        if (items.size() == 0) return 1;
        return items.size();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View v1;
        switch (viewType) {
            case ITEM:
                v1 = inflater.inflate(R.layout.word_net_item, parent, false);
                viewHolder = new NetCatalogHolder(v1);
                break;
            default:
                v1 = inflater.inflate(R.layout.empty_word_item, parent, false);
                viewHolder = new EmptyHolder(v1);
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The placeholder type matches no case, so nothing is bound for it.
        switch (getItemViewType(position)) {
            case ITEM:
                final NetCatalogHolder netCatalogHolder = (NetCatalogHolder) holder;
                final WordNet word = items.get(position);
                // A new nested adapter on each bind reads the current userUUID and isModerate,
                // which is why their setters rebind everything.
                final SecondAdapter secondAdapter = new SecondAdapter(userUUID, word, isModerate, netListener);
                LinearLayoutManager layoutManager = new LinearLayoutManager(netCatalogHolder.tv_recyclerview.getContext(),
                        LinearLayoutManager.VERTICAL, false);
                // Asks for all of this word's variants to be prefetched when the outer list
                // prefetches this row.
                layoutManager.setInitialPrefetchItemCount(word.variants.size());
                netCatalogHolder.tv_recyclerview.setLayoutManager(layoutManager);
                netCatalogHolder.tv_recyclerview.setAdapter(secondAdapter);
                netCatalogHolder.tv_recyclerview.setRecycledViewPool(viewPool);

                netCatalogHolder.tv_title.setText(HtmlCompat.fromHtml(word.word, HtmlCompat.FROM_HTML_MODE_COMPACT));

                // The delete button shows only for the word's creator; a null creator counts as
                // empty, and a null userUUID never matches, so the button stays hidden.
                int vis = ((word.createUser == null? "": word.createUser).equals(userUUID)) ? View.VISIBLE: View.GONE;
                netCatalogHolder.ib_delete.setVisibility(vis);

                netCatalogHolder.ib_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes -1 in place of a variant position.
                        netListener.VariantEdit(word, -1);
                    }
                });
                netCatalogHolder.ib_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        netListener.Delete(word);
                    }
                });

                break;
        }
    }

    public void setModerate(boolean moderate){
        isModerate = moderate;
        notifyDataSetChanged();
    }

    private final ArrayList<WordNet> originalItems = new ArrayList<>();
    private final ArrayList<WordNet> items = new ArrayList<>();

    /**
     * Copies newItems, so later changes to the caller's list are not seen; a null argument throws
     * from addAll.
     */
    public void submitData(ArrayList<WordNet> newItems){
        originalItems.clear();
        originalItems.addAll(newItems);
        updateFilters();
    }

    private void updateFilters() {
        // A copy of the previous items is needed because items is rebuilt in place, and DiffUtil
        // has to compare the old and new lists.
        ArrayList<WordNet> itemsOld = new ArrayList<>(items);
        items.clear();

        if (!showOnlyUsersWord) {
            items.addAll(originalItems);
        } else {
            for (WordNet wordNet: originalItems) {
                if (wordNet.findUser(userUUID)) {
                    items.add(wordNet);
                }
            }
        }

        final WordDiffUtilCallback itemDiffUtilCallback = new WordDiffUtilCallback(itemsOld, items);
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(itemDiffUtilCallback);
        // Dispatching the diff instead of notifyDataSetChanged lets RecyclerView update only the
        // rows that changed.
        result.dispatchUpdatesTo(this);

        // Runs after every filter pass, including toggles through showOnlyUsersWord, not only
        // after submitData.
        netListener.OnAfterSubmit();
    }


    /**
     * When true, only words where findUser matches userUUID are shown.
     */
    private boolean showOnlyUsersWord = false;

    public void showOnlyUsersWord(boolean b){
        showOnlyUsersWord = b;
        updateFilters();
    }

    public boolean isShowOnlyUsersWord() {
        return showOnlyUsersWord;
    }

}
