/*
 * Turns HTML into styled text by passing it to AxString.fromHtml.
 */
package com.minoza.axdroid.library.ui;

import android.text.Spanned;

import com.minoza.axdroid.library.text.AxString;

public class AxUIUtils {

    public static Spanned fromHtml(String html) {
        return AxString.fromHtml(html);
    }
}
