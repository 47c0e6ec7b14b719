/*
 * Base class for framework (android.app) dialog fragments that report button results to their host
 * activity, which must implement NoticeDialogListener. onAttach stores the activity as mListener.
 * Subclasses wire mPositive and mNegative to their buttons. The negativeListenerNotified flag
 * makes the negative callback fire at most once, whether it comes from the negative button or from
 * a cancel. Instances are retained and cannot be cancelled by default. Both show overloads swallow
 * IllegalStateException.
 */
package com.minoza.axdroid.library.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.widget.Button;

import androidx.annotation.NonNull;

/**
 * Abstract dialog
 *
 */
public class AbstractDialog extends DialogFragment {
	public interface NoticeDialogListener {
		void onDialogPositiveClick(DialogFragment dialog);

		void onDialogNegativeClick(DialogFragment dialog);
	}

	/**
	 * Set to true on the first negative notification and not reset anywhere in this class, so
	 * later cancels of the same instance stay silent.
	 */
	protected boolean negativeListenerNotified = false;

	// Use this instance of the interface to deliver action events
	NoticeDialogListener mListener;

	protected DialogInterface.OnClickListener mPositive = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (AbstractDialog.this.mListener != null) {
				AbstractDialog.this.mListener.onDialogPositiveClick(AbstractDialog.this);
			}
		}
	};

	/**
	 * cancel() runs the fragment's onCancel, which already sets the flag and notifies the
	 * listener. The check below then finds the flag true, so the listener hears about the click
	 * only once.
	 */
	protected DialogInterface.OnClickListener mNegative = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (getDialog() != null) {
				getDialog().cancel();
			}
			if (AbstractDialog.this.mListener != null && !negativeListenerNotified) {
				negativeListenerNotified = true;
				// Send the negative button event back to the host activity
				AbstractDialog.this.mListener.onDialogNegativeClick(AbstractDialog.this);
			}
		}
	};

	/**
	 * Builds a one-button alert that cannot be cancelled. A null title becomes an empty title. A
	 * null listener gives a button that just cancels the dialog.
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
	 * Parses msg as HTML. Unlike createAlert, this alert stays cancelable. A null listener for
	 * either button falls back to a handler that cancels the dialog.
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
	 * Throws ClassCastException naming the activity if it does not implement NoticeDialogListener,
	 * so an attached dialog always has a listener.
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

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mListener != null && !negativeListenerNotified) {
			negativeListenerNotified = true;
			mListener.onDialogNegativeClick(this);
		}
	}

	/**
	 * Back presses and outside touches don't cancel the dialog, and the instance survives
	 * configuration changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setRetainInstance(true);
	}

	/**
	 * For a retained fragment, clearing the dismiss listener before the view is torn down keeps
	 * the dialog's dismissal from reaching the fragment's onDismiss.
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

		if (getDialog() != null) {
			// button1 and button2 are the positive and negative buttons of an AlertDialog. A
			// dialog without them is left unchanged.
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
	 * Returns -1 instead of a back-stack id when the transaction cannot be committed, and then
	 * nothing is shown.
	 */
	@Override
	public int show(@NonNull FragmentTransaction transaction, String tag) {
		try {
			return super.show(transaction, tag);
		} catch (IllegalStateException ignored) {
			return -1;
		}
	}

	@Override
	public void show(@NonNull FragmentManager manager, String tag) {
		try {
			super.show(manager, tag);
		} catch (IllegalStateException e) {
			//ignored
		}
	}
}
