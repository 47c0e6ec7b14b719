/*
 * Each constructor runs justify after the parent constructor, so inter-word justification is
 * applied on top of whatever the attributes set.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A TextViewPlus whose lines are stretched to both edges (inter-word justification).
 */
public class JustifyCustomTextView extends TextViewPlus {

    public JustifyCustomTextView(Context context) {
        super(context);
        justify();
    }

    public JustifyCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        justify();
    }

    public JustifyCustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        justify();
    }

    private void justify() {
        // Gated on Q, where LineBreaker was added; older versions keep normal alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
