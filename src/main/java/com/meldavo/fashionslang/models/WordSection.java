/*
 * Holds a user, a text and a date, all as plain strings.
 */
package com.meldavo.fashionslang.models;

public class WordSection {
    public String user, text, date;
}
