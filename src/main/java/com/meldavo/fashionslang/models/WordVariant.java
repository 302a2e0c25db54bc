/*
 * Holds one variant of a word with its description, synonyms, example, author, update time,
 * moderation flag and up and down like lists. The setters turn null or empty input into an empty
 * string, except setMySynonym, which turns it into a null list and otherwise splits on commas.
 * equals compares the four text fields after passing each through Utils.str, then the moderation
 * flag and the synonym list.
 */
package com.meldavo.fashionslang.models;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meldavo.fashionslang.Utils;

import java.util.ArrayList;
import java.util.Objects;

public class WordVariant {
    public String description;
    public void setDescription(String description) {
        this.description = TextUtils.isEmpty(description)? "": description;
    }
    public ArrayList<String> synonym = new ArrayList<>();
    public void setMySynonym(String synonym) {
        // String.split does no trimming, so "a, b" gives "a" and " b", and the parts are handed to
        // Utils.asList.
        this.synonym = TextUtils.isEmpty(synonym)? null : Utils.asList(synonym.split(","));
    }
    public String example;
    public void setExample(String example) {
        this.example = TextUtils.isEmpty(example)? "" : example;
    }
    public String createUser;
    public void setCreateUser(String createUser) {
        this.createUser = TextUtils.isEmpty(createUser)? "" : createUser;
    }
    public String lastUpdated;
    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = TextUtils.isEmpty(lastUpdated)? "" : lastUpdated;
    }
    public boolean isModerated = false;

    public ArrayList<String> likeUp = new ArrayList<>();
    public ArrayList<String> likeDown  = new ArrayList<>();

    /**
     * likeUp and likeDown are not compared, so two variants that differ only in their likes count
     * as equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WordVariant v = (WordVariant) o;
        if (Utils.str(v.createUser).equals(Utils.str(this.createUser)) == false) return false;
        if (Utils.str(v.lastUpdated).equals(Utils.str(this.lastUpdated)) == false) return false;

        if (Utils.str(v.description).equals(Utils.str(this.description)) == false) return false;
        if (Utils.str(v.example).equals(Utils.str(this.example)) == false) return false;

        if (v.isModerated != this.isModerated) return false;

        // setMySynonym leaves the list null for empty input.
        if (Objects.equals(v.synonym, this.synonym) == false) return false;

        return true;
    }
}
