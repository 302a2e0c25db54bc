/*
 * Tells DiffUtil how two lists of WordNet entries differ: entries are the same item when their
 * wordSearch keys are equal, and unchanged when variant count, creator, moderation flag and
 * variant lists all match. Both lists are held by reference and only read during the diff.
 */
package com.meldavo.fashionslang.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.meldavo.fashionslang.models.WordNet;

import java.util.List;

public class WordDiffUtilCallback extends DiffUtil.Callback {

    private final List<WordNet> oldList;
    private final List<WordNet> newList;
    //use the old list and new list
    public WordDiffUtilCallback(List<WordNet> oldList, List<WordNet> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        WordNet oldModelWordNet = oldList.get(oldItemPosition);
        WordNet newModelWordNet = newList.get(newItemPosition);
        return oldModelWordNet.wordSearch.equals(newModelWordNet.wordSearch);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        WordNet oldModelWordNet = oldList.get(oldItemPosition);
        WordNet newModelWordNet = newList.get(newItemPosition);
        // The size check runs first, so unequal counts skip the full list comparison.
        return oldModelWordNet.variants.size() == newModelWordNet.variants.size() &&
                oldModelWordNet.createUser.equals(newModelWordNet.createUser) &&
                oldModelWordNet.IsModerated() == newModelWordNet.IsModerated() &&
                oldModelWordNet.variants.equals(newModelWordNet.variants);
    }

}
