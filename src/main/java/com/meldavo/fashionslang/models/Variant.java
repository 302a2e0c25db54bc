/*
 * Holds one answer choice: a word, its description and an answer flag; the constructor leaves
 * isUserSet false.
 */
package com.meldavo.fashionslang.models;

public class Variant {
    public String word, description;
    public boolean isAnswer, isUserSet;

    public Variant(String word, String description, boolean isAnswer){
        this.word = word;
        this.description = description;
        this.isAnswer = isAnswer;
    }
}
