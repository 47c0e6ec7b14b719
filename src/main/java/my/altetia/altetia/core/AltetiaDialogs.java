/*
 * Builds the app's modal sheets and one plain dialog, then wires their buttons to caller-supplied
 * listeners. The sheets cover a message sheet, a text-entry sheet, a social-choice sheet, an
 * image-and-message sheet, a login-choice sheet and a room-number login sheet; the plain dialog is
 * a music queue dialog. Each sheet builder inflates a layout, hides or restyles views from an
 * integer type code or from which texts are null, and returns the sheet without showing it;
 * bottomDialogEdit may instead return null. The builders share one bottomSheetDialog field and one
 * listener field per interface, so every click and dismiss handler reports the sheet and listener
 * this instance set most recently. queueDialog is the only method that shows its dialog itself,
 * and it stores its context for the background album-art load.
 */
package my.altetia.altetia.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import my.altetia.altetia.R;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.ButtonPlus;
import my.altetia.altetia.utils.MyEditText;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

/**
 * The builder methods are synchronized on the instance, so two threads cannot interleave writes to
 * the shared sheet and listener fields. The view work inside them still has to run on the UI
 * thread, as Android views require.
 */
public class AltetiaDialogs {
    /**
     * Static, so one slot is shared by every instance: it holds the dialog most recently built by
     * queueDialog, and each call replaces it.
     */
    public static Dialog dialog;
    /**
     * Input layout of the latest bottomDialogEdit sheet, replaced on each call and passed with
     * edittext to the edit listener's first button.
     */
    public  TextInputLayout edl = null;
    /**
     * Entry field of the latest bottomDialogEdit sheet; roomLogin declares its own local of the
     * same name and leaves this field untouched.
     */
    public MyEditText edittext = null;
    /**
     * Shared by bottomDialog, bottomDialogSocial, generalDialog and loginOption; each call
     * replaces it, so handlers on an earlier sheet from this instance then call the newer
     * listener.
     */
    private BottomSheetListener bottomSheetListener;
    private BottomSheetListenerRoomNo bottomSheetRoomNoListener;
    private BottomSheetListenerEdit bottomSheetListenerEdit;
    /**
     * Sheet most recently built here; handlers read this field when they fire rather than a
     * captured local, and bottomDialogEdit checks it to avoid opening a second sheet over a
     * showing one.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Set only by queueDialog and read by getAlbumArt, so album art can only load after
     * queueDialog has run on this instance.
     */
    private Context context;
    /**
     * Chooses the styling branch in bottomDialog and which Core instance queueDialog reads its
     * labels from.
     */
    boolean fromTour;

    public AltetiaDialogs(boolean fromTour) {
        this.fromTour = fromTour;
    }


    /**
     * Appends album_id to the media store album-art content URI and decodes whatever the resolver
     * returns. A FileNotFoundException from the resolver propagates to the caller, and data that
     * cannot be decoded yields null from BitmapFactory. The method runs on the background thread
     * of LoadAlbumArtAsync and needs context to be set already.
     */
    private Bitmap getAlbumArt(long album_id) throws FileNotFoundException {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setBottomSheetListener(BottomSheetListener bottomSheetListener) {
        this.bottomSheetListener = bottomSheetListener;
    }

    private void setBottomSheetListenerEdit(BottomSheetListenerEdit bottomSheetListenerEdit) {
        this.bottomSheetListenerEdit = bottomSheetListenerEdit;
    }

    // type is one of the data holder's dialog type codes
    public  synchronized BottomSheetDialog bottomDialog(Activity activity, Context context, final String btn1, final String btn2, String txt1, String txt2, Drawable drawable, final int type, BottomSheetListener listener) {
        // Storing the listener first lets every handler below find it. The steps run in this
        // order: type styling (tour or not), then title and body visibility from null checks, then
        // one-button or two-button setup, then the behavior and dismiss hooks. The caller must
        // call show() on the returned sheet.
        setBottomSheetListener(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's layout_* attributes, and the lookups below
        // assume this layout holds every id, including the views that are hidden later.
        View view = inflater.inflate(R.layout.bottomsheetdialog_general, null);
        bottomSheetDialog.setContentView(view);
        TextViewPlus tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        ButtonPlus btn1sheet = view.findViewById(R.id.btn1);
        ButtonPlus btn2sheet = view.findViewById(R.id.btn2);
        ButtonPlus btn3sheet = view.findViewById(R.id.bottomsheetdialog_single_btn3);
        View padding_top = view.findViewById(R.id.single_msg_padding_top);
        View padding_bottom = view.findViewById(R.id.single_msg_padding_bottom);
        View padding_bottom2 = view.findViewById(R.id.single_msg_padding_bottom2);
        ImageView imageView = view.findViewById(R.id.iv);

        // The tour branch styles types 3, 4, 5, 0, 2, 22, 12 and 13; any other type, such as 1, 20
        // or 21, gets only the null-driven visibility further down.
        if (fromTour) {
            // Types 3 and 4 share one centered, wrap-content image here, whereas the non-tour
            // branch gives each type fixed sizes from its own dimens.
            if (type == 3 || type == 4) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setLayoutParams(params);
                imageView.setImageDrawable(drawable);
                tv2.setTextSize(20);
            } else if (type == 5) {
                imageView.setVisibility(View.GONE);
                tv1.setTextSize(24);
            } else if (type == 0 || type == 2 || type == 22) {
                if (type == 2 || type == 22)
                    bottomSheetDialog.setCancelable(false);
                imageView.setVisibility(View.GONE);
                btn1sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.touriez_dialog_btn));
                btn2sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.touriez_dialog_btn));
                btn3sheet.setBackgroundResource(R.drawable.touriez_survey_send);

            } else if (type == 12) {
                imageView.setVisibility(View.GONE);
                tv1.setTextSize(16);
                tv1.setMaxLines(2);
            } else if (type == 13) {
                imageView.setVisibility(View.GONE);
                btn1sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_snap));
                ViewGroup.LayoutParams btn1params = btn1sheet.getLayoutParams();
                btn1params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                btn1sheet.setLayoutParams(btn1params);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                btn1sheet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                btn2sheet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                tv1.setLineSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_text_line_spacing), 1);
                ViewGroup.MarginLayoutParams tv1Params = (ViewGroup.MarginLayoutParams) tv1.getLayoutParams();
                tv1Params.leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_left_right_margin);
                tv1Params.rightMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_left_right_margin);
                btn2sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_guest));
                ViewGroup.LayoutParams btn2params = btn2sheet.getLayoutParams();
                // btn2params and bottomMargin are the same LayoutParams object cast to two types,
                // so both the width and the bottom margin are applied by the single
                // setLayoutParams call.
                ViewGroup.MarginLayoutParams bottomMargin = (ViewGroup.MarginLayoutParams) btn2sheet.getLayoutParams();
                btn2params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomMargin.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_bottom_margin);
                btn2sheet.setLayoutParams(btn2params);
                ViewGroup.LayoutParams paddingBottomParams = padding_bottom.getLayoutParams();
                paddingBottomParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_2_button_margin);
                padding_bottom.setLayoutParams(paddingBottomParams);
                ViewGroup.LayoutParams paddingTopParams = padding_top.getLayoutParams();
                paddingTopParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_top_margin);
                padding_top.setLayoutParams(paddingTopParams);
                // The pattern matches a literal backslash followed by n, and the replacement is an
                // escaped newline, so each such pair becomes a real line break. For example, a
                // label stored as Hi\nthere with a real backslash shows as "Hi" above "there".
                // txt1 must be non-null for type 13 because it is dereferenced here.
                tv1.setText(txt1.replaceAll("\\\\n", "\\\n"));
            }
        } else {
            // The non-tour branch sizes the images for types 3 and 4 from separate width and
            // height dimens.
            if (type == 3) {
                imageView.setImageDrawable(drawable);
                // The layout params are changed in place without a setLayoutParams call; the
                // change applies at the first layout, because the sheet has not been shown yet.
                imageView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.general_dialog_pair_height);
                imageView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.general_dialog_pair_width);
                tv2.setTextSize(20);
            } else if (type == 4) {
                imageView.setImageDrawable(drawable);
                imageView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.general_dialog_unpair_height);
                imageView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.general_dialog_unpair_width);
                tv2.setTextSize(20);
            } else if (type == 5) {
                imageView.setVisibility(View.GONE);
                tv1.setTextSize(24);
            } else if (type == 0 || type == 2 || type == 22) {
                if (type == 2 || type == 22)
                    bottomSheetDialog.setCancelable(false);
                imageView.setVisibility(View.GONE);
            } else if (type == 12) {
                imageView.setVisibility(View.GONE);
                tv1.setTextSize(16);
                tv1.setMaxLines(2);
            } else if (type == 13) {
                imageView.setVisibility(View.GONE);
                btn1sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_snap));
                ViewGroup.LayoutParams btn1params = btn1sheet.getLayoutParams();
                btn1params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                btn1sheet.setLayoutParams(btn1params);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                btn1sheet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                btn2sheet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                tv1.setLineSpacing(activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_text_line_spacing), 1);
                ViewGroup.MarginLayoutParams tv1Params = (ViewGroup.MarginLayoutParams) tv1.getLayoutParams();
                tv1Params.leftMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_left_right_margin);
                tv1Params.rightMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_left_right_margin);
                btn2sheet.setBackground(ContextCompat.getDrawable(context, R.drawable.chat_guest));
                ViewGroup.LayoutParams btn2params = btn2sheet.getLayoutParams();
                ViewGroup.MarginLayoutParams bottomMargin = (ViewGroup.MarginLayoutParams) btn2sheet.getLayoutParams();
                btn2params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomMargin.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_bottom_margin);
                btn2sheet.setLayoutParams(btn2params);
                ViewGroup.LayoutParams paddingBottomParams = padding_bottom.getLayoutParams();
                paddingBottomParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_2_button_margin);
                padding_bottom.setLayoutParams(paddingBottomParams);
                ViewGroup.LayoutParams paddingTopParams = padding_top.getLayoutParams();
                paddingTopParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.chat_dialog_title_top_margin);
                padding_top.setLayoutParams(paddingTopParams);
                tv1.setText(txt1.replaceAll("\\\\n", "\\\n"));
            } else if (type == 20 || type == 21) {
                imageView.setVisibility(View.GONE);
                btn2sheet.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams btn1sheetParams = (ViewGroup.MarginLayoutParams) btn1sheet.getLayoutParams();
                btn1sheetParams.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.please_connect_hotel_wifi_bottom_margin);
            }
        }

        // A null title hides tv1 and opens the top spacer. It also opens padding_bottom2 for type
        // 1 and padding_bottom for every other type. Example: type 5 with txt1 null shows
        // padding_top and padding_bottom.
        if (txt1 == null) {
            tv1.setVisibility(View.GONE);
            padding_top.setVisibility(View.VISIBLE);
            if (type == 1) {
                padding_bottom2.setVisibility(View.VISIBLE);
            } else {
                padding_bottom.setVisibility(View.VISIBLE);
            }
        } else {
            // type 13 already set its own formatted text
            if (type != 13) {
                tv1.setText(txt1);
            }
        }
        // A null body opens both padding_bottom and padding_top whatever the type; when both texts
        // are null, type 1 ends up with all three spacers visible.
        if (txt2 == null) {
            tv2.setVisibility(View.GONE);
            padding_bottom.setVisibility(View.VISIBLE);
            padding_top.setVisibility(View.VISIBLE);
        } else {
            tv2.setText(txt2);
        }

        // With both texts present, padding_bottom2 is opened as well.
        if (txt1 != null && txt2 != null) {
            padding_bottom2.setVisibility(View.VISIBLE);
        }

        // If either label is null, the sheet switches to single-button mode: both paired buttons
        // hide, the third button shows btn1's text, and its clicks arrive as onButton3Clicked.
        // Example: btn1 "OK" and btn2 null give one "OK" button reported as button 3. If btn1 is
        // also null, that button shows no text.
        if (btn1 == null || btn2 == null) {
            btn1sheet.setVisibility(View.GONE);
            btn2sheet.setVisibility(View.GONE);
            btn3sheet.setText(btn1);
            btn3sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onButton3Clicked(bottomSheetDialog);
                    }
                }
            });
            btn3sheet.setVisibility(View.VISIBLE);

        } else {
            btn1sheet.setText(btn1);
            btn2sheet.setText(btn2);

            btn1sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onButton1Clicked(bottomSheetDialog);
                    }
                }
            });
            btn2sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onButton2Clicked(bottomSheetDialog);
                    }
                }
            });
        }
        // If the sheet ever reaches the hidden state, this callback dismisses it, so it cannot
        // stay invisible while still counted as showing.
        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        // After setContentView, the inflated view's parent is the sheet container that carries the
        // behavior, so this lookup must come after setContentView; from() throws when the view has
        // no BottomSheetBehavior.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        // The sheet opens fully expanded, and with hideable off, dragging it down does not hide
        // it.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setHideable(false);
        mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        // Every dismissal is passed to onDismiss, whether it comes from a handler, back press or
        // outside tap, so a button handler that dismisses the sheet also triggers onDismiss.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bottomSheetListener != null)
                    bottomSheetListener.onDismiss(bottomSheetDialog);
            }
        });

        return bottomSheetDialog;
    }

    /**
     * Builds a sheet with one text field. It returns null without building anything while this
     * instance's last sheet is still showing, so callers must handle null. txt1 is the heading,
     * hidden when null or empty. txt2 and txt3 label the two buttons, and each button is hidden
     * when its label is null. txt4 is the field's hint, and isNumeric selects a digits-only
     * keyboard. The first button passes the field and its layout to the listener; closing the
     * sheet is never reported.
     */
    public  synchronized BottomSheetDialog bottomDialogEdit(Activity activity, Context context, String txt1, String txt2, String txt3, String txt4, boolean isNumeric, BottomSheetListenerEdit listener) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            return null;
        setBottomSheetListenerEdit(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottomsheetdialog_edit, null);
        bottomSheetDialog.setContentView(view);

        TextView textPairingCode = (TextViewPlus) view.findViewById(R.id.txt_title_pairing_code);
        ButtonPlus btn1sheet = (ButtonPlus) view.findViewById(R.id.bottomsheetdialog_edit_btn1);
        ButtonPlus btn2sheet = (ButtonPlus) view.findViewById(R.id.bottomsheetdialog_edit_btn2);
        // Kept in public fields so callers can reach the latest entry field and layout outside the
        // listener too.
        edl = (TextInputLayout) (view.findViewById(R.id.bottomsheetdialog_edit_ly));

        edittext = (MyEditText) (view.findViewById(R.id.bottomsheetdialog_edit_editTxt));
        edittext.setGravity(Gravity.CENTER_HORIZONTAL);
        edittext.setHint(txt4);
        edittext.setSingleLine();

        // On the keyboard's Done action, the field loses focus and the keyboard hides, and
        // returning true consumes the action; any other action returns false and gets the default
        // handling.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edittext.clearFocus();
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Focus is requested before the sheet is shown; nothing here forces the keyboard open.
        edittext.requestFocus();

        // The numeric mode is plain TYPE_CLASS_NUMBER with no signed or decimal flags; the text
        // mode turns suggestions off.
        if (isNumeric)
            edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The font is loaded from assets on every call, and createFromAsset throws if the asset
        // cannot be found.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Sofia_Pro_Regular.otf");
        edittext.setTypeface(custom_font);

        // An empty heading counts as absent, but for the buttons only null hides them, so an empty
        // label leaves a visible button with no text.
        if (txt1 != null && !txt1.equals("")) {
            textPairingCode.setText(txt1);
            textPairingCode.setVisibility(View.VISIBLE);
        } else
            textPairingCode.setVisibility(View.GONE);

        if (txt2 == null) {
            btn1sheet.setVisibility(View.GONE);
        } else {
            btn1sheet.setText(txt2);
            btn1sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListenerEdit != null) {
                        bottomSheetListenerEdit.onButton1Clicked(bottomSheetDialog, edittext, edl);
                    }
                }
            });

        }
        if (txt3 == null) {
            btn2sheet.setVisibility(View.GONE);
        } else {
            btn2sheet.setText(txt3);
            btn2sheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListenerEdit != null) {
                        bottomSheetListenerEdit.onButton2Clicked(bottomSheetDialog);
                    }
                }
            });
        }

        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setHideable(false);
        mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        // This dismiss hook does nothing, and the edit listener has no dismiss method, so back
        // press or outside tap closes the sheet without a callback.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        return bottomSheetDialog;
    }

    /**
     * Builds a sheet with a title, two buttons that are always visible, and a skip link. Type 11
     * hides the skip link and shows the no-skip bottom spacer. Any other type labels the skip link
     * with skipBtnText and reports its clicks as onButton3Clicked. Every dismissal goes to the
     * listener.
     */
    public synchronized BottomSheetDialog bottomDialogSocial(Activity activity, Context context, String title, String skipBtnText, int type, BottomSheetListener listener) {
        setBottomSheetListener(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottomsheetdialog_social, null);
        bottomSheetDialog.setContentView(view);
        TextView tv1 = view.findViewById(R.id.tv1);
        Button btn1sheet = view.findViewById(R.id.btn1);
        Button btn2sheet = view.findViewById(R.id.btn2);
        TextView btnSkip = view.findViewById(R.id.bottomsheetdialog_single_btnSkip);

        // The dismiss hook is attached before the views are filled; the order does not matter,
        // because nothing fires until the sheet is shown.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bottomSheetListener != null)
                    bottomSheetListener.onDismiss(bottomSheetDialog);
            }
        });
        tv1.setText(title);
        if (type == 11) {
            btnSkip.setVisibility(View.GONE);
            view.findViewById(R.id.padding_bottom_no_skip).setVisibility(View.VISIBLE);
        } else {
            btnSkip.setText(skipBtnText);
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bottomSheetListener != null) {
                        bottomSheetListener.onButton3Clicked(bottomSheetDialog);
                    }
                }
            });
        }


        btn1sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetListener != null) {
                    bottomSheetListener.onButton1Clicked(bottomSheetDialog);
                }
            }
        });
        btn2sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetListener != null) {
                    bottomSheetListener.onButton2Clicked(bottomSheetDialog);
                }
            }
        });

        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };

        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setHideable(false);
        mBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        return bottomSheetDialog;

    }

    /**
     * Builds the image-and-message sheet. Labels come from Core.getInstance() whatever fromTour
     * holds, so that data holder's timeline model must already be loaded. listener must be
     * non-null, because the handlers call it without a check. Type 13 hides the image; types 14 to
     * 16 show an error with one button; type 17 is a caps yes/no prompt; 18 and 19 are success and
     * failure results; type 1 may add a watch title. Any other type keeps the layout as inflated.
     */
    public synchronized BottomSheetDialog generalDialog(int type, Activity activity, Context context, String watch_title, String title, String btn1, String btn2, BottomSheetListener listener) {
        setBottomSheetListener(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.general_dialog, null);
        bottomSheetDialog.setContentView(view);
        TimeLineApiModel.LangModel langModel;
        langModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        TextViewPlus txt_watch_tv = (TextViewPlus) view.findViewById(R.id.txt_watch_tv);
        TextViewPlus txt_title = (TextViewPlus) view.findViewById(R.id.txt_title);
        TextViewPlus txt_item1 = (TextViewPlus) view.findViewById(R.id.txt_item1);
        ImageView image1 = (ImageView) view.findViewById(R.id.img_1);
        Button btn1_txt = (ButtonPlus) view.findViewById(R.id.btn_1);
        Button btn2_txt = (ButtonPlus) view.findViewById(R.id.btn_2);
        txt_title.setText(title);
        btn1_txt.setText(btn1);
        btn2_txt.setText(btn2);
        // Type 13 hides the image, restyles the second button and adds a top margin above the
        // first button.
        if (type == 13) {
            image1.setVisibility(View.GONE);
            btn2_txt.setBackground(context.getResources().getDrawable(R.drawable.altetia_dialog_btn));
            ViewGroup.MarginLayoutParams btn1sheetParams = (ViewGroup.MarginLayoutParams) btn1_txt.getLayoutParams();
            btn1sheetParams.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.enable_live_chat_pop_up_topMargin);
        } else if (type == 15 || type == 16 || type == 14) {
            image1.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_oops));
            txt_item1.setText(langModel.getTitles().getThere_is_an_error_or_incorrect_data_please_try_again_later());
            txt_item1.setVisibility(View.VISIBLE);
            btn2_txt.setVisibility(View.GONE);
            ViewGroup.LayoutParams btn1_txt_params = btn1_txt.getLayoutParams();
            ViewGroup.MarginLayoutParams top_img_params = (ViewGroup.MarginLayoutParams) image1.getLayoutParams();
            top_img_params.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_top_down_margin);
            top_img_params.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_icon_down_margin);
            ((ViewGroup.MarginLayoutParams) btn1_txt_params).bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_top_down_margin);
        } else if (type == 17) {
            image1.setVisibility(View.GONE);
            btn1_txt.setAllCaps(true);
            btn2_txt.setAllCaps(true);
            txt_title.setMaxLines(5);
            ViewGroup.LayoutParams txt_title_params = txt_title.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) txt_title_params).topMargin  = activity.getResources().getDimensionPixelOffset(R.dimen.express_checkout_yesno_top_margin);
            ((ViewGroup.MarginLayoutParams) txt_title_params).bottomMargin  = activity.getResources().getDimensionPixelOffset(R.dimen.express_checkout_yesno_bottom_margin);
        } else if (type == 18 || type == 19) {
            // Type 18 shows the success image and message, type 19 the failure ones; both then use
            // a fixed message width and a single caps button.
            if (type == 18) {
                txt_item1.setText(langModel.getTitles().getThank_you_for_staying_with_us_hope_you_enjoyed_the_stay_and_see_you_soon());
                image1.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_success));
            } else {
                txt_item1.setText(langModel.getTitles().getSorry_we_couldnt_proceed_with_your_request_please_contact_front_desk_for_assistance());
                image1.setImageDrawable(context.getResources().getDrawable(R.drawable.popup_oops));
            }
            ViewGroup.LayoutParams txt_item1_params = txt_item1.getLayoutParams();
            txt_item1_params.width  = (int) context.getResources().getDimension(R.dimen.express_checkout_oops_msg_width);
            ((ViewGroup.MarginLayoutParams) txt_item1_params).bottomMargin  = activity.getResources().getDimensionPixelOffset(R.dimen.express_checkout_oops_msg_bottom_margin);
            txt_item1.setVisibility(View.VISIBLE);
            btn2_txt.setVisibility(View.GONE);
            btn1_txt.setAllCaps(true);
            ViewGroup.LayoutParams btn1_txt_params = btn1_txt.getLayoutParams();
            ViewGroup.MarginLayoutParams top_img_params = (ViewGroup.MarginLayoutParams) image1.getLayoutParams();
            top_img_params.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_top_down_margin);
            top_img_params.bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_icon_down_margin);
            ((ViewGroup.MarginLayoutParams) btn1_txt_params).bottomMargin = activity.getResources().getDimensionPixelOffset(R.dimen.general_dialog_top_down_margin);
        } else if (type == 1) {
            if (watch_title != null && !watch_title.equals("")) {
                txt_watch_tv.setText(watch_title);
                txt_watch_tv.setVisibility(View.VISIBLE);
            }
        }
        btn1_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetListener.onButton1Clicked(bottomSheetDialog);
            }
        });
        btn2_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetListener.onButton2Clicked(bottomSheetDialog);
            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bottomSheetListener.onDismiss(bottomSheetDialog);
            }
        });
        return bottomSheetDialog;
    }

    /**
     * Builds a title-and-two-button sheet with no behavior setup and no dismiss hook. listener
     * must be non-null, because both handlers call it directly. Button 1 is the btn_qr view and
     * button 2 is btn_room_number.
     */
    public  synchronized BottomSheetDialog loginOption(Activity activity, Context context, String title, String btn1, String btn2, BottomSheetListener listener) {
        setBottomSheetListener(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.login_option_dialog, null);
        bottomSheetDialog.setContentView(view);
        TextViewPlus txt_title = (TextViewPlus) view.findViewById(R.id.txt_title_login_option);
        ButtonPlus btn1_txt = (ButtonPlus) view.findViewById(R.id.btn_qr);
        ButtonPlus btn2_txt = (ButtonPlus) view.findViewById(R.id.btn_room_number);
        txt_title.setText(title);
        btn1_txt.setText(btn1);
        btn2_txt.setText(btn2);
        btn1_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetListener.onButton1Clicked(bottomSheetDialog);
            }
        });
        btn2_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetListener.onButton2Clicked(bottomSheetDialog);
            }
        });
        return bottomSheetDialog;
    }

    /**
     * Shows a plain dialog rather than returning it. The dialog holds the track and artist text
     * and two action rows, and the given listeners are attached to those rows as they are, so
     * nothing here dismisses the dialog on click. albumArt is the album id used to load the art.
     */
    public void queueDialog(Context context, View.OnClickListener playNextListener, View.OnClickListener addToQueueListener, String trackName, String artistName, long albumArt) {
        // Must be set before the load task starts, since getAlbumArt reads this field from the
        // background thread.
        this.context = context;
        TimeLineApiModel.LangModel langModel;
        // The tour flag selects Core.getInstance(true) over the default instance; the two
        // action-row labels come from that instance's labels.
        if(fromTour)
            langModel = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels();
        else
            langModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View queue_dialog = inflater.inflate(R.layout.dialog_queue, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(queue_dialog);
        final TextView playNext = dialog.findViewById(R.id.dialog_queue_playNext);
        final TextView title = (TextView) dialog.findViewById(R.id.dialog_queue_title);
        final TextView artist = (TextView) dialog.findViewById(R.id.dialog_queue_comment);
        final TextView addToQueue = (TextView) dialog.findViewById(R.id.dialog_queue_addToQueue);
        final ImageView album = (ImageView) dialog.findViewById(R.id.dialog_queue_albumArt);
        final long albumArtId = albumArt;

        title.setText(trackName);
        artist.setText(artistName);


        // A new task is built on each call; if starting it fails, the failure is only logged and
        // the dialog still shows without art.
        try {
            LoadAlbumArtAsync d = new LoadAlbumArtAsync(album, albumArtId);
            d.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        playNext.setText(langModel.getTitles().getPlay_next());
        addToQueue.setText(langModel.getTitles().getAdd_to_queue());

        playNext.setOnClickListener(playNextListener);

        addToQueue.setOnClickListener(addToQueueListener);

        dialog.setTitle(null);
        // The window attributes are changed after show(): a transparent background, full width,
        // pinned to the bottom, with the dialog animation style.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.trans);
        WindowManager.LayoutParams mlp = dialog.getWindow().getAttributes();
        mlp.windowAnimations = R.style.deviceDialogAnimation;
        mlp.setTitle(null);
        mlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mlp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(mlp);
    }

    /**
     * Builds the room-number login sheet. isMSPOS makes the last-name layout visible and requires
     * both the room number and the first name; otherwise only the room number is checked. The
     * listener receives the raw texts and the warning view. The skip button only notifies the
     * listener. The sheet is returned unshown, and the call changes the activity's soft-input
     * mode.
     */
    public synchronized BottomSheetDialog roomLogin(boolean isMSPOS, Activity activity, Context context, String txt1, String verifyBtnTxt, String skipBtnTxt, BottomSheetListenerRoomNo listener) {
        setBottomSheetRoomNoListener(listener);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setOwnerActivity(activity);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.roomn_no_dialog, null);
        bottomSheetDialog.setContentView(view);

        TimeLineApiModel.LangModel langModel;
        langModel = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        // This local hides the public edittext field, so that field still points at the last
        // bottomDialogEdit entry.
        final MyEditText edittext = (MyEditText) (view.findViewById(R.id.bottomsheetdialog_edit_editTxt));
        final MyEditText editTextFirstName = (MyEditText) (view.findViewById(R.id.bottomsheetdialog_edit_first_name));
        TextInputLayout mEditLastName = (TextInputLayout) (view.findViewById(R.id.bottomsheetdialog_edit_last_name_ly));
        if (isMSPOS) {
            mEditLastName.setVisibility(View.VISIBLE);
            // When one field gains focus, the cursor of the other field is moved to its start.
            editTextFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                  if (hasFocus) {
                      edittext.setSelection(0);
                  }
                }
            });
            edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editTextFirstName.setSelection(0);
                    }
                }
            });
        }
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "fonts/Sofia_Pro_Regular.otf");


        TextViewPlus txtViewWarn = (TextViewPlus) view.findViewById(R.id.txt_warning);
        Button verifyBtn = (ButtonPlus) view.findViewById(R.id.btn_ok);
        Button skipBtn = (ButtonPlus) view.findViewById(R.id.btn_cancel);
        String first_name = langModel.getTitles().getFirst_name();
        edittext.setHint(txt1);
        edittext.setTypeface(custom_font);
        // setFilters replaces any filters set in the layout, such as a length limit, with only the
        // emoji filter.
        edittext.setFilters(new InputFilter[]{new Utils.EmojiExcludeFilter()});
        editTextFirstName.setHint(first_name);
        editTextFirstName.setTypeface(custom_font);
        editTextFirstName.setFilters(new InputFilter[]{new Utils.EmojiExcludeFilter()});
        verifyBtn.setText(verifyBtnTxt);
        skipBtn.setText(skipBtnTxt);

        // The empty checks compare raw text, so an entry of only spaces passes. Example: with
        // isMSPOS, room "101" and an empty first name, the warning text is set; without it, room
        // "101" goes to the listener together with whatever first name was typed, possibly "".
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enterRoomNum = edittext.getText().toString();
                String firstName = editTextFirstName.getText().toString();
                if (isMSPOS) {
                    if ("".equals(enterRoomNum) || "".equals(firstName)) {
                        String warnignMsg = langModel.getTitles().getPlease_fill_in_the_empty_field();
                        txtViewWarn.setText(warnignMsg);

                    } else {
                        bottomSheetRoomNoListener.onEnterRoomNo(bottomSheetDialog, enterRoomNum, firstName, txtViewWarn);
                    }


                } else {
                    if ("".equals(enterRoomNum)) {
                        String warnignMsg = langModel.getTitles().getPlease_fill_in_the_empty_field();
                        txtViewWarn.setText(warnignMsg);
                    } else
                        bottomSheetRoomNoListener.onEnterRoomNo(bottomSheetDialog, enterRoomNum, firstName, txtViewWarn);
                }
            }

        });
        // Skip only calls the listener's onDismiss; the listener has to dismiss the sheet if it
        // should close.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetRoomNoListener.onDismiss(bottomSheetDialog);
            }
        });

        // This changes the host activity's window, not the sheet's, so the keyboard resizes the
        // activity; nothing here restores the previous mode.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edittext.clearFocus();
                    if (imm != null)
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        edittext.requestFocus();
        // Clearing all padding lets the text sit flush inside its input layout.
        edittext.setPadding(0, 0, 0, 0);


        return bottomSheetDialog;

    }

    public void setBottomSheetRoomNoListener(BottomSheetListenerRoomNo bottomSheetRoomNoListener) {
        this.bottomSheetRoomNoListener = bottomSheetRoomNoListener;
    }

    /**
     * An inner class, so doInBackground can call getAlbumArt with the outer context. The bitmap is
     * decoded off the UI thread and set on the UI thread only when decoding produced one;
     * otherwise the image from the layout stays.
     */
    class LoadAlbumArtAsync extends AsyncTask<Void, Void, Void> {

        ImageView imageView;
        long albumId;
        Bitmap bitmap;

        LoadAlbumArtAsync(ImageView imageV, long id) {
            imageView = imageV;
            albumId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                bitmap = getAlbumArt(albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);

            super.onPostExecute(result);
        }

    }

    /**
     * Button 3 is the single-button mode of bottomDialog and the skip link of bottomDialogSocial.
     * generalDialog and loginOption use only buttons 1 and 2, and loginOption never calls
     * onDismiss.
     */
    public interface BottomSheetListener {
        void onButton1Clicked(BottomSheetDialog dialog);
        void onButton2Clicked(BottomSheetDialog dialog);
        void onButton3Clicked(BottomSheetDialog dialog);
        void onDismiss(BottomSheetDialog dialog);
    }

    public interface BottomSheetListenerRoomNo {
        /**
         * roomNumber and firstName are the typed texts. txtViewWarn lets the listener show its own
         * error in the sheet.
         */
        void onEnterRoomNo(BottomSheetDialog dialog, String roomNumber, String firstName, TextViewPlus txtViewWarn);

        /**
         * Called by roomLogin's skip button, not when the sheet actually closes.
         */
        void onDismiss(BottomSheetDialog dialog);
    }

    /**
     * The first button receives the entry field and its layout so the listener can read the text
     * and show an error; the second receives only the sheet.
     */
    public interface BottomSheetListenerEdit {
        void onButton1Clicked(BottomSheetDialog dialog, AppCompatEditText content, TextInputLayout editLayout );

        void onButton2Clicked(BottomSheetDialog dialog);
    }
}
