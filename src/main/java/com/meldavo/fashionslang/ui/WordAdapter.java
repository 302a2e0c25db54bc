/*
 * Feeds a RecyclerView with dictionary cards built from Word objects, keeping every submitted word
 * in originalItems and a filtered, sorted list in items that the view actually shows. submitData,
 * filterCategory and in-range setItemState calls all end in setSearchText, which rebuilds items
 * from originalItems using the current category filter and search text and then notifies the view.
 * onBindViewHolder renders each card, highlighting matches while a search is active and otherwise
 * reading the fields as HTML with tappable links. Button taps, link taps and search changes go to
 * the WordListener, which may be null.
 */
package com.meldavo.fashionslang.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavo.fashionslang.R;
import com.meldavo.fashionslang.Utils;
import com.meldavo.fashionslang.models.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: EMPTY is used for the single placeholder row shown when no word passes the
     * filters.
     */
    private static final int ITEM = 1;
    private static final int EMPTY = 2;
    /**
     * Colours handed to Utils.makeSpanText while a search is active.
     */
    private int foregroundColor = -1;
    private int backgroundColor = -1;
    /**
     * Position in items of the card to pop when it next attaches; -1 means none.
     */
    private int animateCardPosition=-1;
    /**
     * Every word last passed to submitData; items is always rebuilt from this list.
     */
    private ArrayList<Word> originalItems = new ArrayList<>();
    /**
     * The words shown, after category and text filtering, sorted by word.
     */
    private ArrayList<Word> items = new ArrayList<>();
    private LinkMovementMethod linkMovementMethod;
    /**
     * Marks link URLs that point at another word in the list rather than at an outside target.
     */
    private String wordPrefix;
    /**
     * Null until the first setSearchText call, then never null, since null input is stored as an
     * empty string.
     */
    private String lastSearchText;
    /**
     * Categories a word must share at least one of to be shown; empty means no category filter.
     */
    private ArrayList<String> filterCategory = new ArrayList<>();
    private WordListener wordListener;

    /**
     * Callbacks for user actions on cards; every call site in the adapter checks the listener for
     * null first.
     */
    public interface WordListener {
        void onShare(Word word);

        void onBookmark(Word word);

        void onCopy(Word word);

        void onPlayTTS(Word word);

        void onStopTTS();

        /**
         * Gets the previous search text, null on the first call, and the new one, after items has
         * been rebuilt.
         */
        void onAfterSearchText(String lastText, String text);

        /**
         * Called with every word whose name equals the link target ignoring case; the list may be
         * empty.
         */
        void onLinkClick(View view, ArrayList<Word> words);

        /**
         * Called with the full URL of a link that lacks the word prefix.
         */
        void onLinkClick(String text);

    }

    public WordAdapter(WordListener wordListener, int foregroundColor, int backgroundColor, String wordPrefix) {
        this.wordListener = wordListener;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.wordPrefix = wordPrefix;
        // Replaces the default link handling so that taps on word links search this adapter's
        // words instead of opening the URL.
        linkMovementMethod = new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                // Only the finger lifting is handled here; down and move events keep the default
                // behaviour.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(widget, buffer, event);
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns the touch point into coordinates within the text layout by removing
                // padding and adding scroll, so the character under the finger can be found.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at the touched offset returns every URLSpan covering that
                // character.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length != 0) {
                    URLSpan urlSpan = link[0];
                    String url = urlSpan.getURL();
                    if (url.contains(wordPrefix)) {
                        // Every occurrence of the prefix is removed; with a prefix such as "w:"
                        // the URL "w:drip" looks up the word "drip".
                        String text = url.replace(wordPrefix, "");
                        final ArrayList<Word> resWords = new ArrayList<>();
                        //Ищем все слова с таким же именем
                        for (Word word : originalItems) {
                            if (word.word.equalsIgnoreCase(text)) {
                                resWords.add(word);
                            }
                        }
                        if (WordAdapter.this.wordListener != null) {
                            WordAdapter.this.wordListener.onLinkClick(widget, resWords);
                        }
                    } else if (WordAdapter.this.wordListener != null) {
                        WordAdapter.this.wordListener.onLinkClick(url);
                    }

                }
                // The lift is consumed even when no link was hit, so the default handler never
                // opens a URL itself.
                return true;
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    public void submitData(ArrayList<Word> items) {
        originalItems.clear();
        originalItems.addAll(items);
        setSearchText(lastSearchText);
        if (wordListener != null){
            wordListener.onStopTTS();
        }
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemState(int wordId, boolean isTTSPlayed) {
        if (wordId>=originalItems.size()) return;
        originalItems.get(wordId).isTTSPlayed=isTTSPlayed;
        setSearchText(lastSearchText);
        notifyDataSetChanged();
    }

    /**
     * Returns the first shown position whose word contains the text, ignoring case, or -1;
     * searching "fit" would also match "outfit".
     */
    public int getPosition(String word) {
        for (int i = 0; i < items.size(); i++) {
            Word curWord = items.get(i);
            if (curWord.word.toUpperCase().contains(word.toUpperCase())) {
               return i;
            }
        }
        return -1;
    }

    /**
     * Like the text lookup, but the category display string must also be equal, which tells apart
     * words of the same name in different categories.
     */
    public int getPosition(Word word) {
        for (int i = 0; i < items.size(); i++) {
            Word curWord = items.get(i);
            if (curWord.word.toUpperCase().contains(word.word.toUpperCase()) && (curWord.categoriesDisplay.equals(word.categoriesDisplay))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any position outside the list, or any exception while reading, gives an empty string instead
     * of an error.
     */
    public String getWord(int adapterPosition) {
        try {
            if (items.size() > 0 && items.size() >= adapterPosition && adapterPosition > -1) {
                return items.get(adapterPosition).word;
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Stores the position to pop; the animation runs in onViewAttachedToWindow, so this must be
     * called before the card attaches. A word not in the shown list stores -1 and nothing
     * animates.
     */
    public void setAnimCard(String word) {
        animateCardPosition = getPosition(word);
    }


    @Override
    public int getItemViewType(int position) {
        // The same type for every position: ITEM whenever any word is shown, otherwise EMPTY for
        // the single placeholder row.
        return items.size() == 0 ? EMPTY : ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case ITEM:
                view = inflater.inflate(R.layout.word_item, parent, false);
                holder = new CatalogHolder(view);
                break;
            // Unknown types fall through to the placeholder layout.
            default:
            case EMPTY:
                view = inflater.inflate(R.layout.empty_word_item, parent, false);
                holder = new EmptyHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs when a card becomes visible; the pop happens only here, not in onBindViewHolder.
        int position = holder.getLayoutPosition();
        if (getItemViewType(position) == ITEM) {
            final CatalogHolder root = (CatalogHolder) holder;
            if (position==animateCardPosition) {
                // Scales the card up to 120% over 200 ms after a 200 ms delay, then back to full
                // size over 250 ms.
                root.cardView.animate().setStartDelay(200).scaleX(1.2f).scaleY(1.2f).setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                               root.cardView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250);
                            }
                        })
                        .start();
                // Reset so the card does not pop again each time it scrolls back into view.
                animateCardPosition=-1;
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM) {
            CatalogHolder itemHolder = (CatalogHolder) holder;
            Context context = itemHolder.itemView.getContext();
            // Captured as final for the click listeners below, which are replaced on every bind so
            // a recycled holder never acts on its previous word.
            final Word word = items.get(position);
            String _synonyms = (TextUtils.join(", ", word.synonym));
            String _description = (word.description == null ? "" : word.description);
            if (!TextUtils.isEmpty(word.origin)){
                // The origin is appended to the description with a full stop between: "Bold look"
                // with origin "French" gives "Bold look. French"; an empty description gives "
                // French" with a leading space.
                if (_description.length() > 0 && _description.charAt(_description.length()-1)!='.')_description+=".";
                _description+=" "+word.origin;
            }
            String _example = (word.example == null ? "" : word.example);
            itemHolder.tv_categories.setText(word.categoriesDisplay);
            // While searching, the four fields go through Utils.makeSpanText with the search text
            // and colours, and the title uses the plain word rather than the display form.
            if (!TextUtils.isEmpty(lastSearchText)) {
                itemHolder.tv_title.setText(Utils.makeSpanText(context, word.word, lastSearchText, foregroundColor, backgroundColor));
                itemHolder.tv_description.setText(Utils.makeSpanText(context, _description, lastSearchText, foregroundColor, backgroundColor));
                itemHolder.tv_example.setText(Utils.makeSpanText(context, _example, lastSearchText, foregroundColor, backgroundColor));
                itemHolder.tv_synonims.setText(Utils.makeSpanText(context, _synonyms, lastSearchText, foregroundColor, backgroundColor));
            } else {
                // Without a search, the display form is preferred for the title, all fields are
                // read as HTML, and links are handled by linkMovementMethod.
                String text = TextUtils.isEmpty(word.display) ? word.word : word.display;
                itemHolder.tv_title.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT));
                itemHolder.tv_description.setText(HtmlCompat.fromHtml(_description, HtmlCompat.FROM_HTML_MODE_COMPACT));
                itemHolder.tv_example.setText(HtmlCompat.fromHtml(_example, HtmlCompat.FROM_HTML_MODE_COMPACT));
                itemHolder.tv_synonims.setText(HtmlCompat.fromHtml(_synonyms, HtmlCompat.FROM_HTML_MODE_COMPACT));
                itemHolder.tv_title.setMovementMethod(linkMovementMethod);
                itemHolder.tv_description.setMovementMethod(linkMovementMethod);
                itemHolder.tv_example.setMovementMethod(linkMovementMethod);
                itemHolder.tv_synonims.setMovementMethod(linkMovementMethod);
            }
            // Visibility goes by the raw description, so a word with an origin but no description
            // keeps the description row hidden.
            setGroupVisible(!TextUtils.isEmpty(word.description), new View[]{itemHolder.tv_description, itemHolder.tv_description_head});
            setGroupVisible(!TextUtils.isEmpty(word.example), new View[]{itemHolder.tv_example, itemHolder.tv_example_head});
            setGroupVisible(!TextUtils.isEmpty(_synonyms), new View[]{itemHolder.tv_synonims, itemHolder.tv_synonims_head});
            if (word.isBookmark) {
                itemHolder.ib_bookmark.setImageResource(R.drawable.ic_bookmark);
            } else {
                itemHolder.ib_bookmark.setImageResource(R.drawable.ic_unbookmark);
            }
            if (word.isTTSPlayed) {
                itemHolder.ib_tts.setImageResource(R.drawable.ic_tts_stop);
            } else {
                itemHolder.ib_tts.setImageResource(R.drawable.ic_tts_play);
            }
            itemHolder.ib_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordAdapter.this.wordListener != null) {
                        WordAdapter.this.wordListener.onCopy(word);
                    }
                }
            });
            itemHolder.ib_bookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordAdapter.this.wordListener != null) {
                        WordAdapter.this.wordListener.onBookmark(word);
                    }
                }
            });
            itemHolder.ib_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordAdapter.this.wordListener != null) {
                        WordAdapter.this.wordListener.onShare(word);
                    }
                }
            });
            // Play or stop is chosen at tap time from the word's flag, which setItemState updates.
            itemHolder.ib_tts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WordAdapter.this.wordListener != null) {
                        if (word.isTTSPlayed) {
                            WordAdapter.this.wordListener.onStopTTS();
                        } else {
                            WordAdapter.this.wordListener.onPlayTTS(word);
                        }
                    }
                }
            });

        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space on the card.
     */
    private void setGroupVisible(boolean exists, View[] views) {
        for (View view : views) {
            if (exists) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder is shown.
        return items.size() == 0 ? 1 : items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSearchText(String searchText) {
        // The old text is kept in a local for the listener callback, since the field is
        // overwritten below.
        String lastSearchText=this.lastSearchText;
        if (searchText==null) searchText="";
        ArrayList<String> filterTextCategory = new ArrayList<>(filterCategory);
        this.lastSearchText = searchText;
        items.clear();
        ArrayList<Word> _itemsCategory = new ArrayList<>();
        // A word passes the category step when its category list shares at least one entry with
        // the filter; an empty filter passes every word.
        if (filterTextCategory.isEmpty()) {
            _itemsCategory.addAll(originalItems);
        } else {
            for (Word item : originalItems) {
                if (!Collections.disjoint(filterTextCategory, item.category)) {
                    _itemsCategory.add(item);
                }
            }
        }
        if (TextUtils.isEmpty(searchText)) {
            items.addAll(_itemsCategory);
        } else {
            // A word passes the text step when its word, description, example or any synonym
            // contains the search text, ignoring case.
            for (Word item : _itemsCategory) {
                String _description = (item.description == null ? "" : item.description);
                String _example = (item.example == null ? "" : item.example);
                if ((item.word.toUpperCase().contains(this.lastSearchText.toUpperCase()))
                        ||
                        (_description.toUpperCase().contains(this.lastSearchText.toUpperCase()))
                        ||
                        (_example.toUpperCase().contains(this.lastSearchText.toUpperCase()))
                        ||
                        searchInArray(item.synonym, this.lastSearchText.toUpperCase())
                ) {
                    items.add(item);
                }
            }
        }
        // String.compareTo orders by character code, so capitalised words come before lower-case
        // ones: "Zara" is placed ahead of "boho".
        Collections.sort(items, new Comparator<Word>() {
            @Override
            public int compare(Word word, Word t1) {
                return word.word.compareTo(t1.word);
            }
        });
        // The listener is told only after items has been rebuilt and the view notified.
        notifyDataSetChanged();
        if (wordListener!=null){
            wordListener.onAfterSearchText(lastSearchText,searchText);
        }
    }

    /**
     * Case-insensitive substring check over a list of strings; an empty list returns false.
     */
    private boolean searchInArray(ArrayList<String> wordList, String searchText) {
        for (String word : wordList) {
            if (word.toUpperCase().contains(searchText.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void filterCategory(ArrayList<String> categories) {
        filterCategory.clear();
        filterCategory.addAll(categories);
        setSearchText(lastSearchText);
    }

    /**
     * Holds the views of one word card, looked up once when the holder is created.
     */
    class CatalogHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_categories;
        TextView tv_description;
        TextView tv_example;
        TextView tv_synonims;
        TextView tv_description_head;
        TextView tv_example_head;
        TextView tv_synonims_head;
        ImageButton ib_bookmark;
        ImageButton ib_tts;
        ImageButton ib_copy;
        ImageButton ib_share;
        CardView cardView;
        View main;

        CatalogHolder(View view) {
            super(view);
            main = view;
            // The title field is bound to the tv_word view.
            tv_title = main.findViewById(R.id.tv_word);
            tv_categories = main.findViewById(R.id.tv_categories);
            tv_description = main.findViewById(R.id.tv_description);
            tv_example = main.findViewById(R.id.tv_example);
            tv_synonims = main.findViewById(R.id.tv_synonims);
            tv_description_head = main.findViewById(R.id.tv_description_head);
            tv_example_head = main.findViewById(R.id.tv_example_head);
            tv_synonims_head = main.findViewById(R.id.tv_synonims_head);
            ib_tts = main.findViewById(R.id.ib_tts);
            ib_bookmark = main.findViewById(R.id.ib_bookmark);
            ib_copy = main.findViewById(R.id.ib_copy);
            ib_share = main.findViewById(R.id.ib_share);
            cardView = main.findViewById(R.id.cardView);
        }
    }

    /**
     * Holder for the placeholder row shown when no word passes the filters.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        EmptyHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
        }
    }
}
