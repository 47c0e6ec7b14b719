/*
 * Callback for a tap that falls on one of a wheel's items.
 */
package my.altetia.altetia.utils.spinnerwheel;

public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
