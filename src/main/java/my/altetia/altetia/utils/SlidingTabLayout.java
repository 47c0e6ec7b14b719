/*
 * Builds one tab view per pager page inside a horizontal strip and keeps two things in step with
 * the pager: which tab is selected, and where a colored underline sits. Page-scroll callbacks
 * store the current page index and the fraction scrolled toward the next page, scroll the strip so
 * the moving tab stays centered, and trigger a redraw. dispatchDraw then paints the underline from
 * those two values. Tab index equals page index, which both the click handlers and the drawing
 * rely on. setDistributeEvenly only takes effect when called before setViewPager, because tab
 * widths are fixed while the tabs are built.
 */
package my.altetia.altetia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import my.altetia.altetia.R;

/**
 * A tab strip for a ViewPager: one tab per page titled by getPageTitle, a tap opens the page, and
 * an underline follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; child i is the tab for page i.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    /**
     * Written by onPageScrolled and setViewPager and read by dispatchDraw; the offset runs from 0
     * to 1 toward the next page.
     */
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the visible width, which gives equally
        // weighted tabs room to share.
        setFillViewport(true);
        setWillNotDraw(false);
        // Underline thickness, e.g. 9 px at density 3.
        indicatorHeight = Math.round(Utils.convertDpToPixel(3, context));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.altetiaColor));
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager pager) {
        // Tabs are cleared before the null check, so passing null leaves an empty strip.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) return;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                selectedPosition = position;
                selectionOffset = positionOffset;
                View tab = tabStrip.getChildAt(position);
                // Centers the tab's shifted position. With tab left 800, width 200, offset 0.25
                // and a view width of 600, the scroll target is 800 + 50 - 200 = 650, which puts
                // point 950 in the middle of the view.
                if (tab != null) smoothScrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        int padding = Math.round(Utils.convertDpToPixel(16, getContext()));
        // With no adapter, no tabs are added.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Zero width with weight 1 splits the strip equally among the tabs; otherwise each tab
            // wraps its title.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, lp);
        }
        // Seeds the underline and the selected state at the pager's current page before any scroll
        // event arrives.
        selectedPosition = pager.getCurrentItem();
        selectTab(selectedPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(selectedPosition);
        if (tab == null) return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // Slides both edges toward the next tab. With left 0, right 100, a next tab from 100 to
        // 250 and offset 0.4, the underline runs from 40 to 160. On the last tab there is no next
        // tab, so the underline stays put.
        if (next != null && selectionOffset > 0f) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
