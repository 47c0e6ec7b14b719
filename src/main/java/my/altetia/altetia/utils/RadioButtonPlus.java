/*
 * RadioButton that applies a typeface from app assets. The constructors that receive XML
 * attributes read the asset path from the first attribute of the widgetPlus styleable. Code can
 * also call setCustomFont with an asset path directly, and the boolean it returns reports whether
 * the font loaded.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import my.altetia.altetia.R;

public class RadioButtonPlus extends RadioButton {

    private static final String TAG = "Button";

    public RadioButtonPlus(Context context) {
        super(context);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        // Index 0 is the first attribute declared in widgetPlus. The TypedArray is recycled after
        // use, as the framework requires.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.widgetPlus);
        String customFont = ta.getString(0);
        // The result is ignored here, so a missing or unset font attribute leaves the button's
        // default typeface.
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    /**
     * Both XML constructors apply the custom font. The code-only constructor does not, so callers
     * using it must call setCustomFont themselves.
     */
    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        // Any exception while loading the asset, such as a bad path, returns false and leaves the
        // current typeface unchanged.
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        }catch(Exception e){
            return false;
        }

        setTypeface(tf);
        return true;
    }
}
