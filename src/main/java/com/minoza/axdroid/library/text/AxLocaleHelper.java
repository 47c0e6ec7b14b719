/*
 * Text direction helpers keyed on the default locale: isRTL judges direction from the first
 * character of the locale's display name, and the getDirectionalText overloads wrap text in
 * right-to-left or left-to-right marks to match. Plain strings are turned into HTML, with line
 * breaks as <br />, before parsing, while Spanned input keeps its spans and only gains the marks.
 * Also sets EditText gravity by direction and upper-cases the first letter of language names.
 */
package com.minoza.axdroid.library.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.minoza.axdroid.library.ui.AxUIUtils;

import java.util.Locale;

public class AxLocaleHelper {

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    private static boolean isRTL(final Locale locale) {
        // The display name is rendered in the default display locale, so for Arabic or Hebrew it
        // starts with a right-to-left letter; an empty display name would make charAt fail.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static Spanned getDirectionalText(@NonNull final String text) {
        if (isRTL()) {
            return getTextRtl(text);
        } else {
            return getTextLtr(text);
        }
    }

    public static Spanned getDirectionalText(@NonNull final Spanned text) {
        if (isRTL()) {
            return getTextRtl(text);
        } else {
            return getTextLtr(text);
        }
    }

    private static Spanned getTextRtl(@NonNull final String text) {
        final String formattedText = formatToHtml(text);
        // Puts U+200F right-to-left marks on both ends; the whole string goes through the HTML
        // parser, so tags inside the text are interpreted.
        return AxUIUtils.fromHtml(String.format("&#x200f;%s&#x200f;", formattedText));
    }

    private static Spanned getTextRtl(@NonNull final Spanned text) {
        final SpannableStringBuilder textToReturn = new SpannableStringBuilder();
        // Each mark is parsed from its entity on its own and appended around the original spans,
        // which are left untouched.
        textToReturn.append(AxUIUtils.fromHtml("&#x200f;"))
                .append(text)
                .append(AxUIUtils.fromHtml("&#x200f;"));
        return textToReturn;
    }

    private static Spanned getTextLtr(@NonNull final String text) {
        final String formattedText = formatToHtml(text);
        return AxUIUtils.fromHtml(String.format("&#x200e;%s&#x200e;", formattedText));
    }

    private static Spanned getTextLtr(@NonNull final Spanned text) {
        final SpannableStringBuilder textToReturn = new SpannableStringBuilder();
        textToReturn.append(AxUIUtils.fromHtml("&#x200e;"))
                .append(text)
                .append(AxUIUtils.fromHtml("&#x200e;"));
        return textToReturn;
    }

    /**
     * A lone CR is not replaced; "a\r\nb" becomes "a<br />b", and the literal two characters
     * backslash and n are replaced too.
     */
    private static String formatToHtml(@NonNull final String text) {
        // Replaces real line breaks (CR LF, LF) and their escaped text forms
        // (backslash-n, backslash-r backslash-n) with <br />
        return text.replaceAll("(\\r\\n|\\n|\\\\n|\\\\r\\\\n)", "<br />");
    }

    public static void setEditTextDirection(final EditText editText) {
        if (editText == null) {
            return;
        }

        final int editTextGravity = isRTL() ? Gravity.END : Gravity.START;
        editText.setGravity(editTextGravity);
    }

    public static String getCapitalizedLang(Locale locale){
        // Takes the language name in its own language, so French gives "français", then
        // upper-cases the first character with the default locale's rules, giving "Français".
        StringBuilder capitalizedLangName = new StringBuilder(locale.getDisplayLanguage(locale));
        capitalizedLangName.replace(0, 1, String.valueOf(capitalizedLangName.charAt(0)).toUpperCase());
        return capitalizedLangName.toString();
    }

    /**
     * Same capitalization for any title; the title must be non-empty because charAt(0) is read,
     * and unlike AxString's capitalizer the rest is not lower-cased.
     */
    public static String getCapitalizedLangFromTitle (String title){
        StringBuilder capitalizedLangName = new StringBuilder(title);
        capitalizedLangName.replace(0, 1, String.valueOf(capitalizedLangName.charAt(0)).toUpperCase());
        return capitalizedLangName.toString();
    }
}
