/*
 * Pairs a word with its text; BookmarkAdapter renders both fields as HTML.
 */
package com.meldavo.fashionslang.models;

public class Bookmark {
    public String word, value;

    public Bookmark(String word, String value) {
        this.word = word;
        this.value = value;
    }

}
