/*
 * Static helpers for the app. They cover shared key strings, theme and dark-mode settings kept in
 * SharedPreferences, bookmarks stored as preference entries, highlighting of search matches,
 * Gson-based JSON loading and copying, text preparation for sharing and text-to-speech, input
 * validation and UTC timestamp conversion. The bookmark methods share one key scheme:
 * checkBookmark adds or removes an entry, getBookmarks collects entries by key prefix, and
 * getCatalogWithBookmarks flags catalog words that have one. setColoredTheme stores a style name,
 * and applyTheme later looks it up by name and applies it to a context's theme.
 */
package com.meldavo.fashionslang;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meldavo.fashionslang.models.Bookmark;
import com.meldavo.fashionslang.models.Catalog;
import com.meldavo.fashionslang.models.Category;
import com.meldavo.fashionslang.models.Word;
import com.meldavo.fashionslang.ui.ThemeItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    static String scroll_to_word = "scroll_to_word";
    static String title = "title";
    static String wordPrefix = "ap:";

    static String pref_dark_theme = "pref_dark_theme";
    static String pref_colorTheme = "pref_colorTheme";
    static String pref_colorPrimary = "pref_colorPrimary";
    /**
     * Bookmark keys are this prefix followed by the word, and the stored value is the word's
     * description.
     */
    private static String pref_word = "pref_word:";

    /**
     * Resolves the attribute through the theme, following references, and returns the raw data.
     * For a color attribute this is the ARGB int; if the attribute is missing, the fresh
     * TypedValue leaves 0.
     */
    static int getColorFromAttrs(Context context, int attrId)
    {
        Resources.Theme theme = context.getTheme();
        TypedValue tv = new TypedValue();
        theme.resolveAttribute(attrId, tv, true);
        return tv.data;
    }

    static void changeOverScrollGlowColor(Context context)
    {
        Resources resources = context.getResources();
        int color = getColorFromAttrs(context, R.attr.colorPrimary);

        try
        {
            // getIdentifier returns 0 when the platform has no drawable of that name, which skips
            // the tint; any exception during lookup or tinting is swallowed so the caller is never
            // interrupted.
            int scrollGlowEdgeDrawableId = resources.getIdentifier(
                    "overscroll_glow", "drawable", "android");
            if (scrollGlowEdgeDrawableId != 0)
            {
                Drawable scrollGlowEdgeDrawable = resources.getDrawable(scrollGlowEdgeDrawableId);

                // BlendModeColorFilter needs API 29. Older versions use the PorterDuff overload,
                // and both apply SRC_ATOP with the primary color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    scrollGlowEdgeDrawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    scrollGlowEdgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch(Exception e) {}

        try
        {
            // The edge drawable is tinted in its own try, so a failure on the glow drawable does
            // not stop this one.
            int scrollGlowEdgeDrawableId = resources.getIdentifier(
                    "overscroll_edge", "drawable", "android");
            if (scrollGlowEdgeDrawableId != 0)
            {
                Drawable scrollGlowEdgeDrawable = resources.getDrawable(scrollGlowEdgeDrawableId);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    scrollGlowEdgeDrawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
                } else {
                    scrollGlowEdgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch(Exception e) {}
    }

    /**
     * Returns null for a null context or an empty text or match. Otherwise it strips HTML from the
     * text and returns the plain text with every case-insensitive occurrence of the cleaned match
     * colored in both foreground and background.
     */
    public static SpannableStringBuilder makeSpanText(Context c, String text, String match, int foregroundColor, int backgroundColor) {
        if (c == null || TextUtils.isEmpty(text) || TextUtils.isEmpty(match)) return null;
        String textWithNoSpan = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT).toString();
        SpannableStringBuilder html = new SpannableStringBuilder();
        html.append(textWithNoSpan);
        // Punctuation is removed from the query only, not from the text, so a query "a.b" searches
        // for "ab".
        match = match.toLowerCase().replaceAll("[-\\[\\]^/,'*:.!><~@#$%+=?|\"\\\\()]+", "");
        // Pattern.quote makes the remaining characters literal, so no regex syntax in the query
        // takes effect.
        Pattern pattern = Pattern.compile(Pattern.quote(match), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(textWithNoSpan.toLowerCase());
        while (matcher.find()) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(foregroundColor);
            BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(backgroundColor);
            // INCLUSIVE_INCLUSIVE extends both colors to text later inserted at either edge of a
            // match.
            html.setSpan(foregroundSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            html.setSpan(backgroundSpan, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return html;
    }

    /**
     * Opens a raw resource, parses it as one JSON object and maps it with Gson to the type built
     * from typeClass. An IOException is rethrown unchecked, and a root that is not an object fails
     * in getAsJsonObject.
     */
    public static <T>T importFromJsonObject(int resource, Class<T> typeClass, Resources res) {
        InputStream inputStream = res.openRawResource(resource);
        // Closing the reader, also when parsing throws, closes the stream.
        try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream))) {

            Gson gson = new Gson();
            JsonParser parser = new JsonParser();

            Type type = TypeToken.getParameterized(typeClass, typeClass).getType();

            return gson.fromJson(parser.parse(streamReader).getAsJsonObject(), type);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    //Remove links (<a href="link">) from putting text
    static Spannable removeLinks(Spanned p_Text) {
        // Copying into a SpannableString keeps every other span, so bold or color formatting
        // survives; only URL spans are removed, and p_Text itself is left unchanged.
        Spannable text = new SpannableString(p_Text);
        for (URLSpan span : p_Text.getSpans(0, p_Text.length(), URLSpan.class))
            text.removeSpan(span);
        return text;
    }

    /**
     * Changes and returns the same catalog. Each word gets its list position as id, and isBookmark
     * is reset and then set if any stored bookmark matches ignoring case. The description of each
     * category whose name occurs as a substring of word.category is appended to categoriesDisplay,
     * which is not cleared first, so every call appends again.
     */
    public static Catalog getCatalogWithBookmarks(Catalog catalog, SharedPreferences prefs) {
        ArrayList<Bookmark> bookmarkList = getBookmarks(prefs);
        int indexId = 0;
        for (Word word : catalog.items) {
            word.id = indexId;
            word.isBookmark = false;
            for (Bookmark b : bookmarkList) {
                if (word.word.equalsIgnoreCase(b.word)) word.isBookmark = true;
            }
            for (Category category : catalog.categories) {
                if (word.category.contains(category.name))
                    word.categoriesDisplay = word.categoriesDisplay.concat(category.description).concat(" ");
            }
            indexId++;
        }
        return catalog;
    }

    /**
     * Reads all preferences; any key containing the prefix becomes a bookmark, with the prefix
     * removed to give the word and the value's string form as its description. The order follows
     * the map's iteration order.
     */
    public static ArrayList<Bookmark> getBookmarks(SharedPreferences prefs) {
        ArrayList<Bookmark> bookmarkList = new ArrayList<>();
        for (Map.Entry<String, ?> item : prefs.getAll().entrySet()) {
            if (item.getKey().contains(pref_word)) {
                String word = item.getKey().replace(pref_word, "");
                String description = item.getValue().toString();
                Bookmark b = new Bookmark(word, description);
                bookmarkList.add(b);
            }
        }
        return bookmarkList;
    }

    private static void addBookmark(SharedPreferences prefs, Bookmark bookmark) {
        prefs.edit().putString(pref_word.concat(bookmark.word), bookmark.value).apply();
    }

    public static void deleteBookmark(SharedPreferences prefs, Bookmark bookmark) {
        prefs.edit().remove(pref_word.concat(bookmark.word)).apply();
    }

    /**
     * Toggles a bookmark: it adds one when no string is stored under the word's key and deletes it
     * otherwise.
     */
    public static void checkBookmark(SharedPreferences prefs, Word item) {
        String value = prefs.getString(pref_word.concat(item.word), null);
        if (value == null)
            Utils.addBookmark(prefs, new Bookmark(item.word, item.description));
        else
            Utils.deleteBookmark(prefs, new Bookmark(item.word, item.description));
    }

    /**
     * For word "slay", description "to excel" and origin "From drag slang", the content becomes
     * "slay - to excel. From drag slang", and after HTML is stripped a final "." is added. With an
     * empty origin only the final dot is added.
     */
    static String shareWord(Word item) {
        String content = item.word.concat(" - ").concat(item.description);
        if (!TextUtils.isEmpty(item.origin)) {
            if (content.charAt(content.length() - 1)!='.') content = content.concat(".");
            content = content.concat(" ").concat(item.origin);
        }
        return HtmlCompat.fromHtml(content,
                HtmlCompat.FROM_HTML_MODE_COMPACT).toString().concat(".");
    }

    static void changeTheme(SharedPreferences prefs) {
        // Only flips the stored flag; setDarkTheme must be called separately to change the night
        // mode.
        boolean isDark = !prefs.getBoolean(pref_dark_theme, false);
        prefs.edit().putBoolean(pref_dark_theme, isDark).apply();
    }

    static void setDarkTheme(boolean isDark) {
        if (isDark) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    static boolean isDarkTheme(SharedPreferences prefs) {
        return prefs.getBoolean(pref_dark_theme, false);
    }

    //Replaces each combining acute accent with a '+' placed before the preceding character
    static String prepareForTTS(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '\u0301') {
                sb.deleteCharAt(i);
                sb.insert(i - 1, '+');
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Saves the style name and applies it to the context's theme right away; the name must match a
     * style resource in the app package, because getIdentifier returns 0 otherwise.
     */
    public static void setColoredTheme(Context context, String theme) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(pref_colorTheme, theme).apply();
        context.getTheme().applyStyle(context.getResources().getIdentifier(theme, "style", context.getPackageName()), true);
    }

    /**
     * Falls back to "AppTheme" when no theme is stored; the style only affects views inflated
     * after this call.
     */
    public static void applyTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = prefs.getString(pref_colorTheme, "AppTheme");
        context.getTheme().applyStyle(context.getResources().getIdentifier(theme, "style", context.getPackageName()), true);
    }

    /**
     * Reads colorPrimary from the given style without applying the style, defaulting to black, and
     * recycles the TypedArray once it has the value.
     */
    private static int extractColor(Context context, int styleResourceId) {
        TypedArray attributes = context.obtainStyledAttributes(styleResourceId,  new int[]{(R.attr.colorPrimary)});
        int color = attributes.getColor(0,Color.BLACK);
        attributes.recycle();
        return color;
    }

    /**
     * The four entries appear in a fixed order, and each pairs two labels with the primary color
     * read from the style of the same name.
     */
    public static ArrayList<ThemeItem> getThemes(Context context) {
        ArrayList<ThemeItem> themeItemList = new ArrayList<>();
        themeItemList.add(new ThemeItem("Fuchsia", "fuchsia", extractColor(context, R.style.fuchsia)));
        themeItemList.add(new ThemeItem("Blue", "blue", extractColor(context, R.style.blue)));
        themeItemList.add(new ThemeItem("Forest", "forest", extractColor(context, R.style.forest)));
        themeItemList.add(new ThemeItem("Paper", "paper", extractColor(context, R.style.paper)));
        return themeItemList;
    }

    public static ArrayList<String> asList(String... items) {
        // Copied into an ArrayList so callers can add and remove items, which the fixed-size
        // Arrays.asList view does not allow.
        return new ArrayList<>(Arrays.asList(items));
    }

    /*Checks string on wrong characters*/
    public static boolean ValidateText(String value) {
        // Empty input passes. Anything else must contain none of the listed bracket, slash or pipe
        // characters, must not be all digits, and must hold at least one Latin or Cyrillic letter.
        // So "123", "a<b" and "!!" fail, while "слово1" passes.
        if (TextUtils.isEmpty(value)) return true; //don't validate empty strings
        Pattern p = Pattern.compile("[\\[\\]^><{}\\/\\\\|]+");
        Pattern p1 = Pattern.compile("^[0-9]*$");//only digits
        Pattern p2 = Pattern.compile("([a-zA-Z])|([а-яА-Я]+)"); //at least one latin or cyrillic character
        return !p.matcher(value).find() && !p1.matcher(value).find() && p2.matcher(value).find();
    }

    // The 'Z' marks UTC, so both read and write the time in UTC.
    public static String toDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Parses the same UTC pattern that toDate writes and throws ParseException when the start of
     * the string does not match it.
     */
    public static Date fromDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(date);
    }

    /**
     * Makes a deep copy through a Gson round trip. Only fields Gson serializes are carried over,
     * so transient fields come back with their defaults.
     */
    public static <T> T cloneObject(T obj, Class<T> objectClass) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        return gson.fromJson(json, objectClass);
    }

    public static String str(String value) {
        // Maps null to an empty string, so callers can concatenate or display the result without a
        // null check.
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
