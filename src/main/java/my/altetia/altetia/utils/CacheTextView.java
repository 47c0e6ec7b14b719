package my.altetia.altetia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A TextViewPlus for texts refreshed on every player tick (ad countdown, skip label): setting the
 * text it already shows is skipped, so no relayout happens.
 */
public class CacheTextView extends TextViewPlus {

    private CharSequence cachedText;

    public CacheTextView(Context context) {
        super(context);
    }

    public CacheTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView re-sets its own text object (e.g. for a new transformation); that always passes
        if (cachedText != null && text != getText() && TextUtils.equals(cachedText, text)) return;
        cachedText = text == null ? null : text.toString();
        super.setText(text, type);
    }
}
