package my.altetia.altetia.utils.push2tv.recyclerviewhelper;

/**
 * A row told when a drag or swipe of it starts (with the ItemTouchHelper action state) and ends.
 */
public interface RVHViewHolder {
    void onItemSelected(int actionState);

    void onItemClear();
}
