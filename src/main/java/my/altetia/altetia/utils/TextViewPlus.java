package my.altetia.altetia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import my.altetia.altetia.R;

public class TextViewPlus extends TextView {

    private static final String TAG = "TextView";

    /**
     * When true the text is drawn struck through; set it, then invalidate.
     */
    public boolean addStrike = false;

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        applyFont(this, ctx, attrs);
    }

    /**
     * Index 0 of widgetPlus is read as an asset path for the font; the view keeps its current
     * typeface when the asset cannot be loaded.
     */
    static void applyFont(TextView view, Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.widgetPlus);
        String customFont = ta.getString(0);
        ta.recycle();
        try {
            view.setTypeface(Typeface.createFromAsset(ctx.getAssets(), customFont));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setStrikeThruText(addStrike);
        super.onDraw(canvas);
    }

    /**
     * Once the current text is laid out, turns web addresses, e-mail addresses and phone numbers
     * in it into tappable links.
     */
    public void postHyperLink(final TextView self) {
        self.post(new Runnable() {
            @Override
            public void run() {
                Linkify.addLinks(self, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                self.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
