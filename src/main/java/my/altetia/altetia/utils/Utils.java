/*
 * Gathers small static helpers used across screens: density conversions, display size checks,
 * network state, hiding the keyboard, package lookup, price formatting and an input filter that
 * strips emoji. rateMyApps is the one instance method, so it needs a Utils object. Two preference
 * files are touched: "device" holds the install id, and "quickSettings" holds the flag that keeps
 * the rating prompt from repeating.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.util.UUID;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class Utils {

    /**
     * Returns a raw float, e.g. 3 dp at density 3 gives 9f; callers round it themselves.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to whole pixels, e.g. 16 dp at density 1.5 gives 24.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * This install's id: made once at random and kept in the "device" preferences, so the hotel and
     * tourism sides send the same one.
     */
    public static String generateUUID(Context context) {
        android.content.SharedPreferences p = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // apply writes to disk later but updates the in-memory preferences at once, so the read
        // below already sees the new id.
        if (!p.contains("uuid")) p.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        return p.getString("uuid", null);
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True when the real screen is larger than the area given to apps, i.e. a navigation bar takes
     * part of it.
     */
    public static boolean hasVirtualSoftKeys(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Either dimension counts, so a navigation bar at the side in landscape is caught as well.
        return real.widthPixels > usable.widthPixels || real.heightPixels > usable.heightPixels;
    }

    /**
     * True when a Wi-Fi or mobile network is connected.
     */
    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : cm.getAllNetworkInfo()) {
            // Only Wi-Fi and mobile entries count here, whereas isDeviceOnline accepts whatever
            // network is active.
            if ((ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE) && ni.isConnected())
                return true;
        }
        return false;
    }

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // When there is no active network the info is null, which reads as offline.
        return ni != null && ni.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view, the decor view still supplies the window token the input manager
        // needs.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags of 0 ask for no extra package details; the only thing that matters is whether
            // the lookup throws.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Two decimals with thousands grouping, e.g. 1234.5 gives "1,234.50".
     */
    public static String priceWithDecimal(Double price) {
        return new DecimalFormat("#,##0.00").format(price);
    }

    /**
     * Asks once for a store rating. The prompt counts as shown as soon as it opens, so neither the
     * timer nor a later job asks again.
     */
    public void rateMyApps(final Activity activity) {
        // An absent or finishing activity cannot host a dialog, so nothing is recorded in that
        // case.
        if (activity == null || activity.isFinishing()) return;
        SharedPreferences settings = activity.getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
        if (settings.getBoolean("rateMeShowed", false)) return;
        // Stored before the dialog is built, so tapping Later or dismissing the dialog still
        // leaves the flag set.
        settings.edit().putBoolean("rateMeShowed", true).apply();
        Core.getInstance().getDataHolder().setRateMeShowed(true);
        // The dialog is built on the UI thread, so callers may invoke this from a timer or worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                        .setTitle(R.string.rate_app_title)
                        .setMessage(R.string.rate_app_message)
                        .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The market scheme opens a store app; when none handles it, the
                                // catch opens the same listing as a web page.
                                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                } catch (ActivityNotFoundException e) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                }
                            }
                        })
                        .setNegativeButton(R.string.rate_app_later, null)
                        .show();
            }
        });
    }

    /**
     * Drops emoji from typed text: characters outside the basic plane, the pictograph symbols of
     * the basic plane, and the joiner and variation selector that glue emoji together.
     */
    public static class EmojiExcludeFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Stays null while every character is kept, and returning null tells the text field to
            // accept the source unchanged.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                int type = Character.getType(c);
                // A character outside the basic plane arrives as two surrogate chars, and each of
                // them is dropped here.
                boolean emoji = type == Character.SURROGATE || (type == Character.OTHER_SYMBOL && c >= 0x2190)
                        || c == 0x200D || c == 0xFE0F;
                // On the first emoji, the builder starts with the prefix kept so far, and later
                // kept chars are appended. For "a", an emoji pair, then "b", the result is "ab";
                // when the first char is an emoji, the builder starts empty.
                if (emoji && kept == null) kept = new StringBuilder(source.subSequence(start, i));
                else if (!emoji && kept != null) kept.append(source.charAt(i));
            }
            // All-emoji input returns an empty builder, so nothing is inserted.
            return kept;
        }
    }
}
