/*
 * A TextView that swaps in a bundled Sofia Pro font whenever its typeface is set with a style.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
    Context context;
    public CustomTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void setTypeface(Typeface typeface, int style) {
        // The typeface argument is ignored; only the style picks the font, and it is loaded from
        // assets again on every call. NORMAL, ITALIC and BOLD map to the three font paths. Any
        // other style, such as BOLD_ITALIC, skips super, so the current typeface is kept.
        if (style == Typeface.NORMAL){
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    CustomTypeface.FONT_REGULAR));
        }else if (style == Typeface.ITALIC){
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    CustomTypeface.FONT_ITALIC));
        }else if(style == Typeface.BOLD){
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    CustomTypeface.FONT_BOLD));
       }
    }
}
