/*
 * Interface a wheel view reads its items from: an item count, a view for each index (with an
 * optional convertView to reuse), an empty-item view, and registration of observers told when the
 * data changes.
 */
package my.altetia.altetia.utils.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
