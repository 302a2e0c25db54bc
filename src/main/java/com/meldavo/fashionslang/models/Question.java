/*
 * Holds a word, its question text and answer variants, which start empty.
 */
package com.meldavo.fashionslang.models;

import java.util.ArrayList;

public class Question {
    public String word, question;
    public ArrayList<Variant> variants = new ArrayList<>();
}
