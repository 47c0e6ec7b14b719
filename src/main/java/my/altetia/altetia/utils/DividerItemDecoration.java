/*
 * A RecyclerView decoration that leaves a gap below each item and draws a divider drawable
 * starting at each child's bottom margin, across the list's padded width.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mVerticalSpaceHeight;

    /**
     * Takes the divider from the theme's android listDivider attribute.
     */
    public DividerItemDecoration(Context context, int spaceSizeDp) {
        mVerticalSpaceHeight = spaceSizeDp;

        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * dataSize is passed to ContextCompat.getDrawable as a drawable resource id.
     */
    public DividerItemDecoration(Context context, int spaceSizeDp, int dataSize) {
        mVerticalSpaceHeight = spaceSizeDp;
        mDivider = ContextCompat.getDrawable(
                context, dataSize);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The value is applied as raw pixels; no density conversion happens here.
        outRect.bottom = mVerticalSpaceHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            // The divider's height comes from the drawable, independent of the gap size. For
            // example, with a 2-pixel drawable and a 10-pixel gap, the divider covers the top 2
            // pixels of the gap.
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, (bottom));
            mDivider.draw(c);
        }
    }
}
