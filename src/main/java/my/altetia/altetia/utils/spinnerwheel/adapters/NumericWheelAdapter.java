/*
 * Numbers from minValue to maxValue as wheel text: item i shows minValue + i, so 1..10 gives 10
 * items with item 0 showing 1.
 */
package my.altetia.altetia.utils.spinnerwheel.adapters;

import android.content.Context;

import java.util.Locale;

/**
 * The numbers min..max, item i showing min + i in the given format (e.g. "%02d").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // Locale.ENGLISH keeps ASCII digits whatever the device locale; "%02d" turns 5 into "05".
        return format != null ? String.format(Locale.ENGLISH, format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
