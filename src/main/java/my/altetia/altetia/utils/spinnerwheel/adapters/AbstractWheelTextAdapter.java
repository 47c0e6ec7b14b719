/*
 * Builds wheel item views showing the subclass's getItemText: a passed-in view is reused,
 * otherwise one is inflated from the item resource or made as a centred TextView. The text
 * resource id names the TextView inside an inflated layout; without it the whole item view must be
 * a TextView. Empty items are the same views with no text set.
 */
package my.altetia.altetia.utils.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items as text: each item is the layout set by setItemResource (a plain centred TextView
 * when none), with getItemText shown in its setItemTextResource view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    private final DataSetObservable observable = new DataSetObservable();
    private int itemResourceId;
    private int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null rather than a view.
        if (index < 0 || index >= getItemsCount()) return null;
        View view = convertView != null ? convertView : newView(parent);
        // With no text resource id the item view itself is cast to TextView, which holds for the
        // default view.
        TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
        text.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : newView(parent);
    }

    private View newView(ViewGroup parent) {
        // attachToRoot is false so the caller places the view; parent may be null, as
        // AbstractWheel passes it.
        if (itemResourceId != 0) return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws on a null or already registered observer.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
