/*
 * An EditText that applies the font asset named in its XML widgetPlus attribute when inflated. The
 * code-only constructor skips this and keeps the default font.
 */
package my.altetia.altetia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import my.altetia.altetia.R;

public class EditTextPlus extends AppCompatEditText {

	private static final String TAG = "EditText";

	public EditTextPlus(Context context) {
		super(context);
	}

	@SuppressLint("ResourceType")
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.widgetPlus);
		// Reads index 0 of the widgetPlus styleable as the asset path of the custom font.
		String customFont = ta.getString(0);
		
		setCustomFont(ctx, customFont);
		ta.recycle();
	}

	public EditTextPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public EditTextPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
    }

	/**
	 * Returns false and keeps the current typeface when createFromAsset throws for any reason,
	 * such as a missing file. Returns true once the font is applied.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf;
		try {
	        tf = Typeface.createFromAsset(ctx.getAssets(), asset);  
	    }
	    catch (Exception e) {
	        return false;
	    }

	    setTypeface(tf);
	    return true;
	}

}
