/*
 * Holds a word entry with its categories and synonyms, plus three view-state fields starting
 * false, false and empty.
 */
package com.meldavo.fashionslang.models;

import java.util.ArrayList;

public class Word {
    public int id;
    public String word, display, description, example, origin;
    public ArrayList<String> category = new ArrayList<>();
    public ArrayList<String> synonym = new ArrayList<>();

    public boolean isBookmark = false;
    public boolean isTTSPlayed = false;
    public String categoriesDisplay = "";
}
