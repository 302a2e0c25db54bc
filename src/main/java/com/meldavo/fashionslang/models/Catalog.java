/*
 * Groups a list of categories with a list of words; both start empty.
 */
package com.meldavo.fashionslang.models;

import java.util.ArrayList;

public class Catalog {
    public ArrayList<Category> categories = new ArrayList<>();
    public ArrayList<Word> items = new ArrayList<>();
}
