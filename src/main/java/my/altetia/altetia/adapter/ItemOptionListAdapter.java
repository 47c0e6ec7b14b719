/*
 * Lists the attributes of an item option for an AdapterView, showing each name and, when its price
 * is non-zero, the extra price. Selected attributes get a rounded white background and a theme
 * text colour; all others get a transparent background and white text.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.ItemOptionsModel;

public class ItemOptionListAdapter extends BaseAdapter {
    Context context;
    List<ItemOptionsModel.AttributesModel> items;

    public ItemOptionListAdapter(Context context, List<ItemOptionsModel.AttributesModel> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return   items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // A new row is inflated on every call and convertView is not used, so no row view is
        // shared between positions.
        rowView = LayoutInflater.from(context).inflate(R.layout.item_detail_option_row, null);
        TextView textView = rowView.findViewById(R.id.item_detail_option_row_text);

        // Commas are stripped before parsing, so "1,250.00" becomes 1250.0, which is non-zero, and
        // the row reads "Name ( + USD 1,250.00)" with the price as given; "0.00" shows the name
        // alone. A price that is not numeric throws NumberFormatException out of getView.
        if (Double.parseDouble((items.get(position).getPrice().replace(",",""))) != 0) {

            textView.setText(items.get(position).getName() + " (" + " + " + items.get(position).getCurrency() + " " + items.get(position).getPrice() + ")");
        } else {
            textView.setText(items.get(position).getName());
        }

        if (items.get(position).isSelected()) {
            textView.setBackgroundResource(R.drawable.option_white_rounded_corner);
            textView.setTextColor(ContextCompat.getColor(context, R.color.textColorOne));
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(Color.parseColor("#ffffff"));
        }
        return rowView;
    }
}
