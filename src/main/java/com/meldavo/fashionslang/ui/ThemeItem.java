/*
 * Immutable entry pairing a display name and color with the theme value reported when it is
 * chosen.
 */
package com.meldavo.fashionslang.ui;

public class ThemeItem {
    final public String name;
    final public String theme;
    final public int color;

    public ThemeItem(String name, String theme, int color) {
        this.name = name;
        this.theme = theme;
        this.color = color;
    }
}
