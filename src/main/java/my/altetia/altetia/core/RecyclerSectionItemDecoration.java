/*
 * Draws section headers over a RecyclerView from a single header layout, using a SectionCallback
 * to learn which adapter positions start a section and what title each shows. getItemOffsets
 * leaves headerOffset pixels above each section-starting item. onDrawOver inflates and lays out
 * the header once, then sets a visible child's title on it and draws it above that child. Column
 * labels come from Core's timeline data at construction, and the price column shows the currency
 * passed in.
 */
package my.altetia.altetia.core;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerOffset;
    /**
     * When true, a header stops at the top edge instead of scrolling off.
     */
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private TextViewPlus headerItems;
    private TextViewPlus headerQuantity;
    private TextViewPlus headerPrice;

    TimeLineApiModel.LangModel labels;
    TimeLineApiModel.Hotels hotels;

    private TextViewPlus headerNo;


    /**
     * One detached view reused for every header; only the header_no text changes between draws.
     */
    private View headerView;
    private String currency;
    private int from;

    public RecyclerSectionItemDecoration(int headerHeight, boolean sticky, @NonNull SectionCallback sectionCallback, int from,String currency) {
        this.from=from;
        headerOffset = headerHeight;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
        this.currency=currency;

        labels=Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        hotels=Core.getInstance().getDataHolder().getTimeLineApiModel().getHotels();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Can be RecyclerView.NO_POSITION for a view being removed; the callback receives it
        // unchanged.
        int pos = parent.getChildAdapterPosition(view);

        if (sectionCallback.isSection(pos)) {
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Inflated and measured only on the first draw, so the parent's width at that moment sets
        // the header's width.
        if (headerView == null) {
            headerView = inflateHeaderView(parent);
            headerNo =   headerView.findViewById(R.id.header_no);
            headerItems=headerView.findViewById(R.id.header_items);
            headerItems.setText(labels.getTitles().getItems());
            headerQuantity=headerView.findViewById(R.id.header_quantity);
            headerQuantity.setText(labels.getTitles().getQty());
            headerPrice   =headerView.findViewById(R.id.header_price);
            headerPrice.setText(currency);
            fixLayoutSize(headerView, parent);
        }

        CharSequence previousHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);

            CharSequence title = sectionCallback.getSectionHeader(position);
            // The text is set before the check so that the draw below shows this child's title.
            headerNo.setText(title);

            // Draws when the title differs from the last drawn one or the item starts a section,
            // so a run of visible children with equal titles gets one header plus one at each
            // section start.
            if (!previousHeader.equals(title) || sectionCallback.isSection(position)) {
                drawHeader(c, child, headerView);
                previousHeader = title;
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        c.save();
        if (sticky) {
            // Example: child top 30, header height 50; sticky translates by max(0, -20) = 0,
            // pinning the header at the top, while non-sticky translates by -20 and leaves it
            // partly above the list.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        } else {
            c.translate(0, child.getTop() - headerView.getHeight());
        }
        headerView.draw(c);
        c.restore();
    }

    /**
     * The header is never attached to the view tree, so it must be measured and laid out by hand,
     * or it would draw with zero size. Width is exactly the parent's width and height is unbounded
     * so the layout picks its own, each less the parent's padding.
     */
    private void fixLayoutSize(View view, ViewGroup parent) {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View inflateHeaderView(RecyclerView parent) {

        // Passing the parent without attaching gives the view layout params, which fixLayoutSize
        // reads through getLayoutParams.
        return  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bills_header_row, parent, false);
    }

    /**
     * Both methods receive adapter positions, which may include NO_POSITION.
     */
    public interface SectionCallback {

        boolean isSection(int position);


        CharSequence getSectionHeader(int position);
    }
}
