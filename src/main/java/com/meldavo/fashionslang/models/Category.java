/*
 * Holds a category's name and description as plain public fields.
 */
package com.meldavo.fashionslang.models;

public class Category {
    public String name, description;
}
