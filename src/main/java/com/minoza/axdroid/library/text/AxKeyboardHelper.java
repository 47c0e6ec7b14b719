/*
 * Soft-keyboard helpers: hideKeyboard closes the keyboard for the focused view of an activity and
 * announces it with a local broadcast of ACTION_KEYBOARD_HIDDEN, showKeyboard asks the input
 * method to show it for a given field, and clearEditTextFocus resets a field's focus.
 */
package com.minoza.axdroid.library.text;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AxKeyboardHelper {
    private static final String TAG = "AxKeyboardHelper";
    /**
     * Action of the local broadcast sent by hideKeyboard; receivers must register with
     * LocalBroadcastManager to get it.
     */
    public static final String ACTION_KEYBOARD_HIDDEN = "ACTION_KEYBOARD_HIDDEN";

    /**
     * Toggles focusability off and on so the EditText drops its current focus
     * and can request focus again.
     */
    public static void clearEditTextFocus(EditText editText) {
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    public static void hideKeyboard(Context context){
        if(context == null){
            Log.w(TAG, "unable to hide keyboard because context is null");
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be a FragmentActivity, since it is cast to read the focused view.
        View currentFocusedView = ((FragmentActivity)(context)).getCurrentFocus();

        if(currentFocusedView == null) {
            // With no focused view nothing is hidden and no broadcast is sent.
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_KEYBOARD_HIDDEN));
    }

    public static void showKeyboard(Context context, EditText editText){
        if(context == null){
            Log.w(TAG, "unable to hide keyboard because context is null");
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 make this a plain explicit show request for the given field.
        inputMethodManager.showSoftInput(editText, 0);
    }
}
