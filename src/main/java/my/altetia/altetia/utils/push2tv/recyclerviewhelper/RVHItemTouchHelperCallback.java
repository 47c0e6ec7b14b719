/*
 * Adapts ItemTouchHelper to a list: the three flags given at construction decide whether a long
 * press starts a vertical drag and whether rows can be swiped away, and to which side. Each drag
 * step and each finished swipe goes to the adapter by position. Rows implementing RVHViewHolder
 * are told when their drag or swipe starts and when the helper releases them.
 */
package my.altetia.altetia.utils.push2tv.recyclerviewhelper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag up and down to reorder, and swipe to remove (to the right only, or both ways).
 */
public class RVHItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RVHAdapter adapter;
    private final boolean longPressDragEnabled;
    private final boolean itemViewSwipeEnabled;
    private final boolean swipeBothSides;

    public RVHItemTouchHelperCallback(RVHAdapter adapter, boolean longPressDragEnabled, boolean itemViewSwipeEnabled, boolean swipeBothSides) {
        this.adapter = adapter;
        this.longPressDragEnabled = longPressDragEnabled;
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
        this.swipeBothSides = swipeBothSides;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // With swipeBothSides false only END is allowed, which is a rightward swipe in
        // left-to-right layouts.
        int swipeFlags = swipeBothSides ? ItemTouchHelper.START | ItemTouchHelper.END : ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // A row only moves over a row of the same view type; returning false leaves both in place,
        // so rows of different types never swap.
        if (source.getItemViewType() != target.getItemViewType()) return false;
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state is skipped because the helper reports it with a null holder when a
        // gesture ends; clearView tells the row about the end instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof RVHViewHolder) {
            ((RVHViewHolder) viewHolder).onItemSelected(actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Super runs first so the helper's default reset of the item view happens before the row's
        // onItemClear.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RVHViewHolder) {
            ((RVHViewHolder) viewHolder).onItemClear();
        }
    }
}
