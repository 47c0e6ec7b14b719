/*
 * Static helpers for views: turning HTML into Spanned text on any API level, formatting
 * millisecond durations as clock strings, computing a whole-number percentage, building a state
 * drawable and setting a view background by API level. The two duration formatters work together.
 * getAdsTimeString formats durations under an hour itself and passes longer ones to
 * getMSTimeString. getMSTimeString writes through a static Formatter into a StringBuilder that
 * every call shares.
 */
package my.altetia.altetia.activity.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import java.util.Formatter;
import java.util.Locale;

public class UIUtils {
    /**
     * Buffer reused by every getMSTimeString call; it is cleared before each format.
     */
    private static StringBuilder mFormatBuilder = new StringBuilder();
    /**
     * Writes into mFormatBuilder using the default locale read when the class loads.
     */
    private static Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Under one hour this returns m:ss with unpadded minutes, e.g. 125000 ms is 125 s and gives
     * 2:05; an hour or more falls through to hh:mm:ss.
     */
    public static String getAdsTimeString(long timeMs) {
        if (timeMs < (60 * 60 * 1000)) {
            long totalSeconds = timeMs / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;

            return String.format(Locale.ENGLISH, "%01d", minutes) + ":" +
                    String.format(Locale.ENGLISH, "%02d", seconds);
        } else {
            return getMSTimeString(timeMs);
        }

    }

    /**
     * Milliseconds are truncated to whole seconds and hours are not wrapped, e.g. 90061000 ms is
     * 90061 s and gives 25:01:01.
     */
    public static String getMSTimeString(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // Without this reset each result would be appended to the text of earlier calls.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static String getPercentValue(int currentValue, int maxValue) {
        // Multiplies before dividing, so the result truncates: 2 of 3 gives 66. A maxValue of zero
        // throws ArithmeticException.
        return "" + currentValue * 100 / maxValue;
    }

    /**
     * Pressed, focused and disabled views show the pressed drawable, and all other states show the
     * active one.
     */
    public static StateListDrawable getStateDrawable(Resources resources, @DrawableRes int activeStateResId,
                                                     @DrawableRes int pressedStateResId) {
        Drawable active = ResourcesCompat.getDrawable(resources, activeStateResId, null);
        Drawable pressed = ResourcesCompat.getDrawable(resources, pressedStateResId, null);
        StateListDrawable result = new StateListDrawable();

        result.addState(new int[]{android.R.attr.state_pressed}, pressed);
        result.addState(new int[]{android.R.attr.state_focused}, pressed);
        result.addState(new int[]{-android.R.attr.state_enabled}, pressed);
        // The empty state set matches every state, and StateListDrawable uses the first entry that
        // matches, so this fallback must stay last.
        result.addState(new int[]{}, active);

        return result;
    }

    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackground(View view, Drawable drawable) {
        // A null view is ignored without error.
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

}
