package com.minoza.axdroid.library.widget.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("unused")
public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = "GalleryLayoutManager";

    private static final int NOT_SET = Integer.MIN_VALUE;
    private static final int DIRECTION_NONE = -1;
    private static final int DIRECTION_START = 0;
    private static final int DIRECTION_END = 1;

    /**
     * Left offset of the first child while the first column is visible.
     * Kept within [0, centered item offset].
     */
    private int mFirstItemOffset = NOT_SET;

    /**
     * Space to the right of the last child while the last column is visible.
     * Kept within [0, centered item offset - right padding].
     */
    private int mLastItemOffset = NOT_SET;

    /**
     * Adapter position to center on the next layout pass.
     */
    private int mPendingCenteredPosition = NOT_SET;

    /**
     * The adapter position of the first visible item.
     */
    private int mFirstVisiblePosition = 0;

    /**
     * Lower bounds for the scale and alpha of the items.
     */
    private float mMinScale = 0.8f;
    private float mMinAlpha = 1.0f;

    /**
     * Dimensions crucial for layout calculations, populated just before first layout.
     */
    private int mDecoratedChildWidth;
    private int mDecoratedChildHeight;

    /**
     * Number of columns visible at once.
     */
    private int mVisibleColumnCount;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams () {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                             ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * Helper method for telling where the first visible column is in the grid.
     */
    private int getFirstVisibleColumn () {
        // Total columns equal the item count, so for an in-range position this is the position
        // itself. The item count must be non-zero.
        return mFirstVisiblePosition % getTotalColumnCount();
    }

    /**
     * Helper method for telling where the last visible column is in the grid.
     */
    private int getLastVisibleColumn () {
        // Exclusive end; a value >= the total column count means the last item is in the window.
        return getFirstVisibleColumn() + mVisibleColumnCount;
    }

    /**
     * Left offset at which an item is horizontally centered.
     */
    private int getCenteredItemOffset () {
        // Example: space 1000 and child width 300 give 350.
        return (getHorizontalSpace() - mDecoratedChildWidth) / 2;
    }

    @Override
    public void onRestoreInstanceState (Parcelable state) {
        //Applied on the next layout pass.
        int restoredPosition = ((SavedState) state).centerItemPosition;
        mPendingCenteredPosition = restoredPosition >= 0 ? restoredPosition : NOT_SET;
    }

    @Override
    public Parcelable onSaveInstanceState () {
        // EMPTY_STATE only satisfies the non-null check; only centerItemPosition is stored, and it
        // may be -1.
        SavedState centerItem = new SavedState(SavedState.EMPTY_STATE);
        centerItem.centerItemPosition = getCurrentCenteredPosition();
        return centerItem;
    }

    @Override
    public boolean canScrollHorizontally () {
        return true;
    }

    @Override
    public boolean canScrollVertically () {
        //Grid view, always locked vertically.
        return false;
    }

    /**
     * Return the current centered adapter position using the current scroll projection.
     */
    public int getCurrentCenteredPosition () {
        int itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View currentView = getChildAt(i);
            // Uses the left padding plus half the horizontal space. Returns -1 when no
            // child crosses it, including when there are no children.
            if (getDecoratedRight(currentView) > getPaddingLeft() + getHorizontalSpace() / 2) {
                return positionOfIndex(i);
            }
        }

        return -1;
    }

    /**
     * Maps a child index to its adapter position.
     */
    private int positionOfIndex (int index) {
        int row = index / mVisibleColumnCount;
        int column = index % mVisibleColumnCount;

        // Example: first visible 5 and index 2 give position 7.
        return mFirstVisiblePosition + (row * getTotalColumnCount()) + column;
    }

    @Override
    public void onLayoutChildren (RecyclerView.Recycler recycler, RecyclerView.State state) {
        //Nothing to lay out
        if (getItemCount() == 0) {
            // Stop here with no items, since the steps below divide by the item count.
            detachAndScrapAttachedViews(recycler);
            return;
        }

        if (getChildCount() == 0) {
            //Measure the first item to get the child dimensions
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);
            mDecoratedChildWidth = getDecoratedMeasuredWidth(scrap);
            mDecoratedChildHeight = getDecoratedMeasuredHeight(scrap);
            // Offsets are set only while unset, so a re-measure keeps the scroll state.
            if (mFirstItemOffset == NOT_SET) {
                mFirstItemOffset = getCenteredItemOffset();
            }
            if (mLastItemOffset == NOT_SET) {
                mLastItemOffset = 0;
            }
            //When the view is first layed out, detach it so that views can be laid out from scratch
            //in the fillGrid() calls that follow.
            detachAndScrapView(scrap, recycler);
        }

        updateWindowSizing();

        int childLeft = 0;
        if (mPendingCenteredPosition != NOT_SET) {
            //Lay out so that the pending position ends up centered.
            int centeredPositionLimit = Math.round(getVisibleChildCount() / 2f) - 1;
            if (mPendingCenteredPosition <= centeredPositionLimit) {
                // Example: centered offset 350, position 1, width 300 gives childLeft 50, so item
                // 1 starts at 350.
                childLeft = getCenteredItemOffset() - mPendingCenteredPosition * mDecoratedChildWidth;
                mFirstItemOffset = childLeft;
                mFirstVisiblePosition = 0;
            }
            else {
                mFirstItemOffset = 0;
                // Later positions start the row at pending minus limit, so the pending item lands
                // at index limit, which is placed at the centered offset.
                mFirstVisiblePosition = mPendingCenteredPosition - centeredPositionLimit;
                childLeft = getCenteredItemOffset() - centeredPositionLimit * mDecoratedChildWidth;
            }
            //Clear the pending position so we don't recalculate on the next layout pass.
            mPendingCenteredPosition = NOT_SET;
        }
        else if (getChildCount() == 0) {
            //First or empty layout pass
            if (mFirstVisiblePosition == 0) {
                // The first pass starts at the stored offset, which is initially centered and
                // never negative.
                childLeft = mFirstItemOffset > 0 ? mFirstItemOffset : 0;
            }
        }
        else if (getVisibleChildCount() <= getItemCount()) {
            // Keep the current scroll: use the positive first-item offset, otherwise the first
            // child's left relative to the padding.
            childLeft = mFirstItemOffset > 0 ? mFirstItemOffset : getDecoratedLeft(getChildAt(0)) -
                    getPaddingLeft();
        }
        else {
            mFirstVisiblePosition = 0;
            childLeft = 0;
        }

        // All views are scrapped, so fillGrid starts from padding + childLeft.
        detachAndScrapAttachedViews(recycler);
        fillGrid(DIRECTION_NONE, childLeft, 0, recycler);

        scaleAllItems();
    }

    /**
     * Fills the grid in the given direction, starting from the first item offset.
     */
    private void fillGrid (int emptyDir, RecyclerView.Recycler recycler) {
        fillGrid(emptyDir, mFirstItemOffset, 0, recycler);
    }

    /**
     * This calculates where it is OK to place the first view in the upper left corner of
     * RecyclerView in order to layout a complete grid that fills its parent.
     *
     * @param emptyDir    See the above DIRECTIONS
     * @param offsetX     Specifies additional position offsets to all children.
     * @param offsetY     Specifies additional position offsets to all children.
     * @param recycler    recycle child view
     */
    private void fillGrid (int emptyDir, int offsetX, int offsetY, RecyclerView.Recycler recycler) {

        if (mFirstVisiblePosition < 0) {
            mFirstVisiblePosition = 0;
        }
        // Clamp into [0, item count - 1] before the position is used for lookups.
        if (mFirstVisiblePosition >= getItemCount()) {
            mFirstVisiblePosition = (getItemCount() - 1);
        }

        SparseArray<View> viewCache = new SparseArray<>(getChildCount());

        int startLeftOffset = getPaddingLeft() + offsetX;
        int startTopOffset = getPaddingTop() + offsetY;

        //Cache all views by their existing position, before updating counts
        if (getChildCount() != 0) {
            //Start from the current position of the first child.
            View topView = getChildAt(0);
            // When children exist, fillGrid starts from the current first child, and offsetX and
            // offsetY are ignored.
            startLeftOffset = getDecoratedLeft(topView);
            startTopOffset = getDecoratedTop(topView);

            switch (emptyDir) {
                case DIRECTION_START:
                    // A column enters on the left, so the grid starts one child width earlier.
                    // This is paired with the decrement of mFirstVisiblePosition below.
                    startLeftOffset -= mDecoratedChildWidth;
                    break;
                case DIRECTION_END:
                    // The old first column is dropped, so the new first child starts one width to
                    // the right.
                    startLeftOffset += mDecoratedChildWidth;
                    break;
                case DIRECTION_NONE:
                default:
                    break;
            }

            // Views are keyed by adapter position before mFirstVisiblePosition shifts, so cells
            // that keep their position can reuse their view.
            for (int i = 0; i < getChildCount(); i++) {
                int position = positionOfIndex(i);
                viewCache.put(position, getChildAt(i));
            }

            //Temporarily detach all views.
            //Views we still need will be added back at the proper index.
            for (int i = 0; i < viewCache.size(); i++) {
                // Detached, not removed, so re-attached views keep their current layout and are
                // not laid out again.
                detachView(viewCache.valueAt(i));
            }
        }

        //Shift the first visible position in the fill direction.
        switch (emptyDir) {
            case DIRECTION_START:
                mFirstVisiblePosition --;
                break;
            case DIRECTION_END:
                mFirstVisiblePosition ++;
                break;
            case DIRECTION_NONE:
            default:
                break;
        }

        if (mFirstVisiblePosition < 0) {
            mFirstVisiblePosition = 0;
        }

        int leftOffset = startLeftOffset;
        int topOffset = startTopOffset;

        for (int i = 0; i < getVisibleChildCount(); i++) {
            int nextPosition = positionOfIndex(i);

            //Check to see if the next position exists, and if it does not,
            //then simply leave a blank area in the grid.
            if (nextPosition < getItemCount()) {
                View view = viewCache.get(nextPosition);

                if (view == null) {
                    //Get a new view from the recycler
                    View scrap = recycler.getViewForPosition(nextPosition);
                    // New and re-attached views are appended in fill order, so child index i
                    // matches positionOfIndex(i).
                    addView(scrap);
                    measureChildWithMargins(scrap, 0, 0);

                    //Place the new view in its grid cell
                    layoutDecorated(scrap, leftOffset, topOffset, leftOffset + mDecoratedChildWidth,
                                    topOffset + mDecoratedChildHeight
                    );
                } else {
                    //Re-attach the cache-ed view
                    attachView(view);
                    viewCache.remove(nextPosition);
                }

                //When to start a new line
                if (i % mVisibleColumnCount == (mVisibleColumnCount - 1)) {
                    //Back to the left edge on the next row
                    leftOffset = startLeftOffset;
                    topOffset += mDecoratedChildHeight;
                }
                else {
                    leftOffset += mDecoratedChildWidth;
                }
            }
        }

        //Finally, recycle the views left in the cache
        for (int i = 0; i < viewCache.size(); i++) {
            // Cached views not reused are still detached and go back to the recycler.
            recycler.recycleView(viewCache.valueAt(i));
        }
    }

    /**
     * Helper method to get the grid's current horizontal scroll space,
     * taking into account the padding of the parent RecyclerView.
     */
    private int getHorizontalSpace () {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Calculates how many columns are visible in the current parent view, which decides
     * when blank space has to be re-filled.
     */
    private void updateWindowSizing () {
        // Example: space 1000 and width 300 give 3 + 1 = 4, and the remainder of 100 adds a fifth
        // column. The extra columns cover partly visible cells at both edges while scrolling.
        mVisibleColumnCount = (getHorizontalSpace() / mDecoratedChildWidth) + 1;
        //When there is a margin leftover, we need to add another column even if it's not fully viewable
        if (getHorizontalSpace() % mDecoratedChildWidth > 0) {
            mVisibleColumnCount += 1;
        }
        //Never show more columns than there are items.
        if (mVisibleColumnCount > getTotalColumnCount()) {
            // Never more columns than items.
            mVisibleColumnCount = getTotalColumnCount();
        }
    }

    /**
     * Helper method for returning the complete column count of the entire set of adapter items.
     */
    private int getTotalColumnCount () {
        return getItemCount();
    }

    /**
     * Helper method for returning the number of columns that can be visible at any given time,
     * before
     * pre-caching.
     */
    private int getVisibleChildCount () {
        return mVisibleColumnCount;
    }

    @Override
    public int scrollHorizontallyBy (int dx, RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
        //Disallow horizontal scrolling when there are no visible children.
        if (getChildCount() == 0) {
            return 0;
        }

        View leftView = getChildAt(0);
        View rightView = null;
        // Search back from the last visible index for a child, because near the end there are
        // fewer children than visible columns.
        for (int i = 0; i < mVisibleColumnCount && rightView == null; i++) {
            rightView = getChildAt(mVisibleColumnCount - 1 - i);
        }

        //Take leftmost measurements from the top-left child
        if (getFirstVisibleColumn() == 0) {
            mFirstItemOffset = getDecoratedLeft(leftView);
        }
        else {
            mFirstItemOffset = 0;
        }

        // Kept within [0, centered offset].
        if (mFirstItemOffset < 0) {
            mFirstItemOffset = 0;
        }
        else if (mFirstItemOffset > getCenteredItemOffset()) {
            mFirstItemOffset = getCenteredItemOffset();
        }

        //Take rightmost measurements from the top-right child
        if ((getLastVisibleColumn() >= getTotalColumnCount()) && rightView != null) {
            // Free space right of the last child; it is measured only while the last column is in
            // the window.
            mLastItemOffset = getHorizontalSpace() - getDecoratedRight(rightView);
        }
        else {
            mLastItemOffset = 0;
        }

        if (mLastItemOffset < 0) {
            mLastItemOffset = 0;
        }
        else if (mLastItemOffset > (getCenteredItemOffset() - getPaddingRight())) {
            mLastItemOffset = (getCenteredItemOffset() - getPaddingRight());
        }

        //Whether the first or last item has reached the center
        boolean firstColumn = (getFirstVisibleColumn() == 0) && (mFirstItemOffset >= getCenteredItemOffset());
        boolean lastColumn = (getLastVisibleColumn() >= getTotalColumnCount()) && (mLastItemOffset >= (getCenteredItemOffset() - getPaddingRight()));

        int delta;
        if (dx > 0) { //Contents are scrolling towards left
            if (lastColumn && rightView != null) {
                //If we've reached the last column, enforce limits
                int rightOffest = getHorizontalSpace() - getCenteredItemOffset() - getDecoratedRight(rightView) + getPaddingRight();
                delta = Math.max(-dx, rightOffest);
            }
            else {
                //No limits while the last column isn't visible
                delta = -dx;
            }
        }
        else { //Contents are scrolling towards right
            if (firstColumn) {
                //If we've reached the first column, enforce limits
                delta = Math.min(-dx, -getDecoratedLeft(leftView) + getPaddingLeft() + getCenteredItemOffset());
            }
            else {
                //No limits while the first column isn't visible
                delta = -dx;
            }
        }

        //Now to actually scroll, simply dispatch the new value to all children.
        offsetChildrenHorizontal(delta);

        //Fill the grid; this will recycle views that are no longer visible
        if (dx > 0) {
            // The first child has scrolled fully off the left, so the window advances by one
            // position.
            if ((getDecoratedRight(leftView) < 0) && !lastColumn) {
                fillGrid(DIRECTION_END, recycler);
            }
            else if (!lastColumn) {
                // Otherwise refill in place to add any cells that came into view.
                fillGrid(DIRECTION_NONE, recycler);
            }
        }
        else {
            // A gap has opened on the left, so one earlier position is brought in.
            if ((getDecoratedLeft(leftView) > 0) && !firstColumn) {
                fillGrid(DIRECTION_START, recycler);
            }
            else if (!firstColumn) {
                fillGrid(DIRECTION_NONE, recycler);
            }
        }

        scaleAllItems();

        //Return value determines if a boundary has been reached (for edge effects and flings).
        return -delta;
    }

    /**
     * Scales and fades the items by their distance from the center.
     */
    private void scaleAllItems () {
        // Only the first visible-count children are handled; getChildAt gives null past the child
        // count.
        for (int i = 0; i < getVisibleChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            int childLeft = getDecoratedLeft(child);
            float childMiddle = childLeft + ((getDecoratedRight(child) - childLeft) / 2);
            //RecyclerView does not necessarily occupy the entire screen
            float k = getWidth() / 2.0f;
            // Example: a middle at the view's center gives 1, and a middle at either edge gives
            // 0.5. k is half the full width, including padding.
            float scale = 1f - Math.abs(k - childMiddle) / 2.0f / k;
            float alpha = scale;
            // The values only act as floors; at the default alpha of 1, alpha stays 1.
            scale = scale < mMinScale ? mMinScale : scale;
            alpha = alpha < mMinAlpha ? mMinAlpha : alpha;

            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(alpha);
        }
    }

    /**
     * Not supported; use smoothScrollBy instead.
     */
    @Override
    public void smoothScrollToPosition (RecyclerView recyclerView,
                                        RecyclerView.State state,
                                        int position
    ) {
        Log.e(TAG, "Method smoothScrollToPosition is not supported. Use smoothScrollBy");
    }

    /**
     * Returns the scroll distance needed to center the item at the given position.
     *
     * @param position adapter position of the item.
     * @return the offset, or 0 when the position is invalid or already centered.
     */
    public int getOffsetToItem (int position) {
        if (position < 0 || position >= getTotalColumnCount()) {
            return 0;
        }

        View child0 = getChildAt(0);
        if (child0 == null) {
            return 0;
        }

        int curPosition = positionOfIndex(0);
        int offset = getDecoratedLeft(child0) - getPaddingLeft();
        // Example: first child at the left padding showing position 3, target 5, width 300,
        // centered 350 gives 0 - (350 - 600) = 250.
        offset -= (getCenteredItemOffset() - (position - curPosition) * mDecoratedChildWidth);
        // A difference of one pixel is treated as centered to absorb rounding.
        if (offset >= -1 && offset <= 1) {
            offset = 0;
        }
        return offset;
    }

    @Override
    public View findViewByPosition (int position) {
        for (int i = 0; i < getChildCount(); ++i) {
            if (positionOfIndex(i) == position) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /**
     * default 0.8f.
     */
    public void setMinimumScale (float minimumScale) {
        this.mMinScale = minimumScale;
        scaleAllItems();
    }

    /**
     * default 1f.
     */
    public void setMinimumAlpha (float minimumAlpha) {
        this.mMinAlpha = minimumAlpha;
        scaleAllItems();
    }

    @Override
    public void onAdapterChanged (RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Clears all children so the next layout re-measures item 0 for the new adapter.
        removeAllViews();
    }

    static protected class SavedState implements Parcelable {

        protected static final SavedState EMPTY_STATE = new SavedState();

        private int centerItemPosition;

        private SavedState () {

        }

        protected SavedState (Parcelable superState) {
            // superState is checked but not stored.
            if (superState == null) {
                throw new IllegalArgumentException("superState must not be null");
            }
        }

        protected SavedState (Parcel in) {
            // Reads the single int in the same order writeToParcel writes it.
            centerItemPosition = in.readInt();
        }

        @Override
        public int describeContents () {
            return 0;
        }

        @Override
        public void writeToParcel (Parcel dest, int flags) {
            dest.writeInt(centerItemPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel (Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray (int size) {
                return new SavedState[size];
            }
        };
    }
}
