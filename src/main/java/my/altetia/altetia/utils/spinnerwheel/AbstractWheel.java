/*
 * Draws every adapter view side by side on one canvas, each a fifth of the content width, around a
 * fractional position that drags, flings and snaps move. setPosition is the one path that clamps
 * the position, rounds it to the current item and notifies changing listeners. A Scroller works in
 * pixels (position times item width), and the animator runnable turns its offsets back into
 * positions each frame. A fling ends in a snap to the nearest item, while a tap only reports the
 * index under the finger without turning the wheel.
 */
package my.altetia.altetia.utils.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.utils.spinnerwheel.adapters.WheelViewAdapter;

/**
 * A horizontal wheel: the current item sits in the middle with its neighbours faded on each side.
 * Dragging or flinging turns it and it settles on the nearest item; a tap reports the tapped item
 * to the clicking listeners. Changing listeners hear every change of the current item.
 */
public class AbstractWheel extends View {

    /**
     * Content width is split into this many slots; a 500 px wheel with no padding gives 100 px per
     * item.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 300;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private View[] items = new View[0];
    /** Position in items; fractional while the wheel turns. */
    private float position;
    private int currentItem;
    /**
     * True from a fling until its scroller stops, so lifting the finger doesn't start a snap that
     * would cancel the fling.
     */
    private boolean flinging;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            // Each frame turns the scroller's pixel offset back into a position; when a fling runs
            // out, the wheel snaps to the rounded current item.
            if (scroller.computeScrollOffset()) {
                setPosition(scroller.getCurrX() / (float) getItemWidth());
                postOnAnimation(this);
            } else if (flinging) {
                flinging = false;
                animateTo(currentItem);
            }
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops any running fling or snap so the wheel follows the finger
                // from where it is.
                scroller.forceFinished(true);
                flinging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps an enclosing scrolling parent from taking the drag away once the wheel
                // moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous minus the current x, so dragging left moves to later
                // items; 50 px at 100 px per item adds 0.5.
                setPosition(position + distanceX / getItemWidth());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int width = getItemWidth();
                flinging = true;
                // Velocity is negated for the same reason as in onScroll, and the range
                // 0..(count-1)*width bounds the fling; 10 items at 100 px allow 0 to 900.
                scroller.fling(Math.round(position * width), 0, -Math.round(velocityX), 0, 0, (items.length - 1) * width, 0, 0);
                removeCallbacks(animator);
                postOnAnimation(animator);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The offset from the view's centre in item widths picks the slot: position 3, a
                // 500 px view and a tap at x 370 give round(3 + 1.2) = 4.
                int index = Math.round(position + (e.getX() - getWidth() / 2f) / getItemWidth());
                if (index >= 0 && index < items.length) {
                    for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                        listener.onItemClicked(AbstractWheel.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        items = new View[viewAdapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = viewAdapter.getItem(i, null, null);
        }
        // Clamps the kept current item into the new range and places the wheel on it without
        // telling listeners; with no items the result is 0.
        position = currentItem = Math.max(0, Math.min(currentItem, items.length - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Animated, the wheel turns to the item and listeners hear each item it passes.
     */
    public void setCurrentItem(int index, boolean animated) {
        if (items.length == 0) return;
        index = Math.max(0, Math.min(index, items.length - 1));
        scroller.forceFinished(true);
        flinging = false;
        // Before layout the width is 0 and item width falls back to 1 px, so the change is applied
        // at once instead.
        if (animated && getWidth() > 0) {
            animateTo(index);
        } else {
            setPosition(index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemWidth() {
        // At least 1, so dividing by the item width before layout never divides by zero.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / VISIBLE_ITEMS);
    }

    private void animateTo(int index) {
        int width = getItemWidth();
        int start = Math.round(position * width);
        // Scrolls in pixels from the current spot to the target's offset; removing any posted
        // animator first keeps a single frame callback running.
        scroller.startScroll(start, 0, index * width - start, 0, SNAP_DURATION);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    private void setPosition(float newPosition) {
        if (items.length == 0) return;
        position = Math.max(0, Math.min(newPosition, items.length - 1));
        // The current item is the one nearest the position; a jump over several items gives a
        // single notification with the old and new index.
        int newItem = Math.round(position);
        if (newItem != currentItem) {
            int oldItem = currentItem;
            currentItem = newItem;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, oldItem, newItem);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.length == 0) return false;
        // The detector runs first so a fling detected on ACTION_UP has already set flinging before
        // the snap check below.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging && scroller.isFinished()) {
            animateTo(currentItem);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (View item : items) {
            // Items are measured unconstrained only to find the tallest; the wheel's height is
            // that plus vertical padding.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, item.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getItemWidth();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float center = getWidth() / 2f;
        for (int i = 0; i < items.length; i++) {
            // Puts the item at position in the middle: position 2, item width 100 and a 500 px
            // view give item 2 a left edge of 200.
            float left = center + (i - position - 0.5f) * width;
            if (left + width < 0 || left > getWidth()) continue;
            View item = items[i];
            // The views have no parent, so each drawn one is measured and laid out to exactly one
            // slot here.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, height);
            // Alpha fades with distance: 255 at the centre, 184 one item away, and 77 from 2.5
            // items on.
            float distance = Math.min(1f, Math.abs(i - position) / (VISIBLE_ITEMS / 2f));
            int save = canvas.saveLayerAlpha(left, getPaddingTop(), left + width, getPaddingTop() + height, Math.round(255 * (1f - 0.7f * distance)));
            // The translate happens inside the saved layer, so restoreToCount undoes both the
            // layer and the offset.
            canvas.translate(left, getPaddingTop());
            item.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
