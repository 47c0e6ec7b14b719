/*
 * Base class for androidx dialog fragments, matching the framework-based AbstractDialog. When the
 * fragment attaches, the host activity is cast to NoticeDialogListener and kept in mListener.
 * Subclasses wire mPositive and mNegative to their buttons. The negative path and onCancel share
 * negativeListenerNotified, so onDialogNegativeClick fires at most once per instance. onCreate
 * makes the fragment non-cancelable and retained, and both show overloads ignore
 * IllegalStateException.
 */
package com.minoza.axdroid.library.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AbstractSupportDialog extends DialogFragment {
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    NoticeDialogListener mListener;

    /**
     * Becomes true on the first negative notification and is never cleared here. A second cancel
     * or negative click on the same instance therefore does not notify again.
     */
    protected boolean negativeListenerNotified = false;

    /**
     * Forwards a positive click to the host, and does nothing when no listener is attached. It
     * does not dismiss the dialog itself.
     */
    protected DialogInterface.OnClickListener mPositive = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (AbstractSupportDialog.this.mListener != null) {
                AbstractSupportDialog.this.mListener.onDialogPositiveClick(AbstractSupportDialog.this);
            }
        }
    };

    /**
     * Calling cancel() makes the fragment's onCancel run, and onCancel already sets the flag and
     * notifies. The guarded block below therefore only runs when cancel did not notify, for
     * example when no dialog exists.
     */
    protected DialogInterface.OnClickListener mNegative = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (getDialog() != null) {
                getDialog().cancel();
            }
            if (AbstractSupportDialog.this.mListener != null && !negativeListenerNotified) {
                negativeListenerNotified = true;
                // Send the negative button event back to the host activity
                AbstractSupportDialog.this.mListener.onDialogNegativeClick(AbstractSupportDialog.this);
            }
        }
    };

    /**
     * Static builder for a single-button alert that cannot be cancelled. A null title becomes "".
     * Without a listener, the button just cancels the dialog.
     */
    public static AlertDialog createAlert(final Context context, final String strTitle, final String msg, final String strOKButton,
                                          final DialogInterface.OnClickListener listener) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(strTitle != null ? strTitle : "");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(msg);
        if (listener != null) {
            alertDialogBuilder.setPositiveButton(strOKButton, listener);
        } else {
            alertDialogBuilder.setPositiveButton(strOKButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        return alertDialogBuilder.create();
    }

    /**
     * The message is parsed as HTML. This alert keeps the default cancelable setting. Each button
     * without a listener falls back to a handler that cancels the dialog.
     */
    public static AlertDialog createAlertWithTwoButtons(final Context context, final String strTitle, final String msg, final String strOKButton, final String strCancelButton,
                                                        final DialogInterface.OnClickListener listenerOK, final DialogInterface.OnClickListener listenerCancel) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(strTitle != null ? strTitle : "");
        alertDialogBuilder.setMessage(Html.fromHtml(msg));
        if (listenerOK != null) {
            alertDialogBuilder.setPositiveButton(strOKButton, listenerOK);
        } else {
            alertDialogBuilder.setPositiveButton(strOKButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        if (listenerCancel != null) {
            alertDialogBuilder.setNegativeButton(strCancelButton, listenerCancel);
        } else {
            alertDialogBuilder.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        return alertDialogBuilder.create();
    }


    /**
     * The rethrown ClassCastException names the activity, so a host that lacks the interface fails
     * at attach time rather than on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the
            // host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Handles back-press and programmatic cancels. It reports them as negative clicks, and only
     * the first time.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mListener != null && !negativeListenerNotified) {
            negativeListenerNotified = true;
            mListener.onDialogNegativeClick(this);
        }
    }

    /**
     * setCancelable(false) stops the back key and outside touches from cancelling.
     * setRetainInstance keeps this object across configuration changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);
    }

    /**
     * Retained fragments clear the dialog's dismiss listener before the view goes, so tearing the
     * view down does not dismiss the fragment through onDismiss. Exceptions from this step are
     * ignored.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            try {
                getDialog().setOnDismissListener(null);
            } catch (Exception ignored) {
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // android.R.id.button1 and button2 are the positive and negative buttons of an
        // AlertDialog. Both get 18sp text, and any button that is missing is skipped.
        if (getDialog() != null) {
            Button btn1 = (Button) getDialog().findViewById(android.R.id.button1);
            if (btn1 != null) {
                btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            Button btn2 = (Button) getDialog().findViewById(android.R.id.button2);
            if (btn2 != null) {
                btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }

    /**
     * When the commit fails with IllegalStateException, nothing is shown and -1 is returned
     * instead of a back-stack id.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException ignored) {
            return -1;
        }
    }

    /**
     * A failure here is dropped silently, so callers cannot tell whether the dialog appeared.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // ignored
        }
    }
}
