/*
 * Groups the variants of one word with the word's creator and answers two questions over them:
 * whether any variant is moderated, and whether a given user created the word or any variant.
 */
package com.meldavo.fashionslang.models;

import java.util.ArrayList;
import java.util.Objects;

public class WordNet {
    public String word = "";
    public String wordSearch = "";
    public ArrayList<WordVariant> variants = new ArrayList<>();
    /**
     * True as soon as one variant has isModerated set; an empty variant list gives false.
     */
    public boolean IsModerated(){
        for (WordVariant v : variants) {
            if (v.isModerated) return true;
        }
        return false;
    }
    public String createUser = "";
    /**
     * Null creators count as the empty string before comparing, so a null user argument never
     * matches.
     */
    public boolean findUser(String user){
        if (Objects.equals(createUser == null ? "" : createUser, user)) return true;
        for (WordVariant v : variants) {
            if (Objects.equals(v.createUser == null ? "" : v.createUser, user)) return true;
        }
        return false;
    }
}
