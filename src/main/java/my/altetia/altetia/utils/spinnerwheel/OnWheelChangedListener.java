/*
 * Callback for each change of a wheel's rounded current item.
 */
package my.altetia.altetia.utils.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
