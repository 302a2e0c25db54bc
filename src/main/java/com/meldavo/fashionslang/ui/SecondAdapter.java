/*
 * Lists the meaning variants of one word and lets the current user act on them. The constructor
 * filters word.variants once: the user's own variants are always kept, and others are kept when
 * moderation is off or they are moderated. It also records each kept variant's original index.
 * Binding shows description, example and synonyms as HTML, hiding any empty section. The author
 * gets edit and delete buttons, everyone else like counts and vote buttons. Every action reaches
 * NetListener as the word plus the original index.
 */
package com.meldavo.fashionslang.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.Utils;
import com.meldavo.fashionslang.models.WordNet;
import com.meldavo.fashionslang.models.WordVariant;

import java.util.ArrayList;

public class SecondAdapter extends RecyclerView.Adapter<SecondAdapter.WordVariantHolder> {

    /**
     * Kept variants in their word.variants order; indexes is parallel to it, with the same size
     * and order.
     */
    ArrayList<WordVariant> variants = new ArrayList<>();
    // index in word.variants of each shown variant
    ArrayList<Integer> indexes = new ArrayList<>();
    /**
     * When false, every variant passes the filter regardless of isModerated.
     */
    private boolean isModerate = true;
    private final String userUUID;
    private final NetAdapter.NetListener netListener;
    WordNet word;

    public SecondAdapter(String uuid, WordNet word, boolean isModerate, NetAdapter.NetListener listener) {
        this.isModerate = isModerate;
        // Null becomes an empty string, so the equals checks never receive null. In binding, a
        // variant whose createUser is also null then counts as the user's own.
        userUUID = uuid == null ? "" : uuid;
        this.netListener = listener;
        this.word = word;
        // own variants are always shown, others only once moderated (when moderation is on)
        for (int i = 0; i < word.variants.size(); i++) {
            WordVariant wordVariant = word.variants.get(i);
            // With moderation on, an unmoderated variant by another user is dropped. With
            // moderation off, the same variant is kept.
            boolean isVariantVisible = isModerate ? wordVariant.isModerated : true;
            if (Utils.str(wordVariant.createUser).equals(userUUID) || isVariantVisible) {
                variants.add(wordVariant);
                indexes.add(i);
            }
        }
    }

    @Override
    public WordVariantHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_net_item_variant,parent,false);
        return new WordVariantHolder(view);
    }

    @Override
    public void onBindViewHolder(WordVariantHolder holder, final int position) {

        WordVariant wordVariant = variants.get(position);
        // synonym must not be null, since both join and size() read it; ["chic", "stylish"]
        // becomes "chic, stylish".
        String synonims = TextUtils.join(", ",wordVariant.synonym);

        String description = wordVariant.description == null ? "" : wordVariant.description;
        String example = wordVariant.example == null ? "" : wordVariant.example;

        // Each header is hidden together with its text, so an empty section leaves no stray title.
        int visibility = wordVariant.synonym.size() == 0 ? View.GONE : View.VISIBLE;
        int visibilityEx = TextUtils.isEmpty(example) ? View.GONE : View.VISIBLE;
        int visibilityDesc = TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE;
        holder.tv_synonims.setVisibility(visibility);
        holder.tv_synonims_head.setVisibility(visibility);
        holder.tv_example.setVisibility(visibilityEx);
        holder.tv_example_head.setVisibility(visibilityEx);
        holder.tv_description.setVisibility(visibilityDesc);
        holder.tv_description_head.setVisibility(visibilityDesc);

        // The null-to-empty defaults above keep fromHtml from receiving null.
        holder.tv_description.setText(HtmlCompat.fromHtml(description,HtmlCompat.FROM_HTML_MODE_COMPACT));
        holder.tv_example.setText(HtmlCompat.fromHtml(example,HtmlCompat.FROM_HTML_MODE_COMPACT));
        holder.tv_synonims.setText(HtmlCompat.fromHtml(synonims,HtmlCompat.FROM_HTML_MODE_COMPACT));

        // the author may edit or delete, everyone else may vote
        String createUser = wordVariant.createUser == null ? "" : wordVariant.createUser;
        // Compares against the normalized uuid, so authorship here matches the constructor's
        // own-variant test only where Utils.str treats null the same way.
        int idsVisibility = createUser.equals(userUUID) ? View.VISIBLE : View.GONE;
        holder.v_delimiter.setVisibility(idsVisibility);
        holder.ib_edit.setVisibility(idsVisibility);
        holder.ib_delete.setVisibility(idsVisibility);

        idsVisibility = createUser.equals(userUUID) ? View.GONE : View.VISIBLE;
        holder.ll_likes.setVisibility(idsVisibility);
        // Counts are the sizes of the likeDown and likeUp lists. Nothing here changes them, so a
        // vote shows only after the listener's side updates the data and the item is bound again.
        holder.tv_countDown.setText(String.valueOf(wordVariant.likeDown.size()));
        holder.tv_countUp.setText(String.valueOf(wordVariant.likeUp.size()));
        // position indexes the filtered list, which differs from the index in word.variants when
        // moderation hid some variants, so the listener gets the index in word.variants.
        final int index = indexes.get(position);
        // The edit and delete buttons are GONE for non-authors, so these listeners can only fire
        // for the author's own variants.
        holder.ib_edit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                netListener.VariantEdit(word,index);
            }
        });
        holder.ib_delete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                netListener.VariantDelete(word,index);
            }
        });

        // Vote buttons sit inside ll_likes, which is hidden for the author, so only other users
        // can vote.
        holder.ib_likeDown.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                netListener.VariantLikeDown(word,index);
            }
        });
        holder.ib_likeUp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                netListener.VariantLikeUp(word,index);
            }
        });

    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    /**
     * Looks up each row's views once. The head views are toggled in step with their text views
     * during binding.
     */
    public static class WordVariantHolder extends RecyclerView.ViewHolder {
        View v_delimiter;

        public TextView tv_description_head;
        public TextView tv_description;
        public TextView tv_example_head;
        public TextView tv_example;
        public TextView tv_synonims_head;
        public TextView tv_synonims;

        ImageButton ib_edit;
        ImageButton ib_delete;

        public LinearLayout ll_likes;
        ImageButton ib_likeDown;
        TextView tv_countDown;
        ImageButton ib_likeUp;
        TextView tv_countUp;

        public WordVariantHolder(View itemView) {
            super(itemView);
            this.tv_description_head = itemView.findViewById(R.id.tv_description_head);
            this.tv_example_head = itemView.findViewById(R.id.tv_example_head);
            this.tv_synonims_head = itemView.findViewById(R.id.tv_synonims_head);
            this.tv_description = itemView.findViewById(R.id.tv_description);
            this.tv_example = itemView.findViewById(R.id.tv_example);
            this.tv_synonims = itemView.findViewById(R.id.tv_synonims);

            this.v_delimiter = itemView.findViewById(R.id.v_delimiter);
            this.ib_edit = itemView.findViewById(R.id.ib_edit);
            this.ib_delete = itemView.findViewById(R.id.ib_delete);

            this.ll_likes = itemView.findViewById(R.id.ll_likes);
            this.ib_likeDown = itemView.findViewById(R.id.ib_likeDown);
            this.tv_countDown = itemView.findViewById(R.id.tv_countDown);
            this.ib_likeUp = itemView.findViewById(R.id.ib_likeUp);
            this.tv_countUp = itemView.findViewById(R.id.tv_countUp);
        }
    }
}
