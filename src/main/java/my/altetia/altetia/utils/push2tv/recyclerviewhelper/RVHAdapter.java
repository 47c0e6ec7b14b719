package my.altetia.altetia.utils.push2tv.recyclerviewhelper;

/**
 * An adapter whose rows can be dragged to a new place and swiped away.
 */
public interface RVHAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position, int direction);
}
