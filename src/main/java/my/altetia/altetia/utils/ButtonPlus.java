/*
 * A button that hands its context and layout attributes to TextViewPlus.applyFont from the two
 * constructors that have attributes; the one-argument constructor skips that call.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonPlus extends AppCompatButton {

    private static final String TAG = "Button";

    public ButtonPlus(Context context) {
        super(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TextViewPlus.applyFont(this, ctx, attrs);
    }
}
