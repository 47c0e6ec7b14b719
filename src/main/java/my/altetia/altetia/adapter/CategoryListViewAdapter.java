/*
 * ListView adapter that shows each category as a row with its name in the Hero font, on a
 * background of the app's base color. The constructor reads the color and loads the typeface once,
 * and every row shares them. getView inflates a fresh row on each call.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.CategoryModel;

public class CategoryListViewAdapter extends BaseAdapter {
    Context context;
    List<CategoryModel> categories;
    int baseColor;
    Typeface heroFont;

    public CategoryListViewAdapter(Context context, List<CategoryModel> categories) {
        super();
        this.context = context;
        this.categories = categories;
        baseColor = Core.getInstance().getDataHolder().getBaseColor();
        // Loads the font from the app's assets each time an adapter is built; a missing asset
        // makes createFromAsset throw.
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
    }

    @Override
    public int getCount() {
        // Unlike the RecyclerView adapters, a null category list is not guarded here and throws.
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) LayoutInflater.from(context);
        // Inflated with a null root, so the root's layout_ attributes from XML are not applied,
        // and a new row is built on each call.
        View view = mInflater.inflate(R.layout.category_list_item, null);
        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.category_list_item_background);
        TextView title = (TextView) view.findViewById(R.id.category_list_item_title);
        title.setTypeface(heroFont);
        ImageView icon = (ImageView) view.findViewById(R.id.category_list_item_icon);

        CategoryModel item = (CategoryModel) this.getItem(position);
        background.setBackgroundColor(baseColor);
        title.setText(item.getName());

        return view;
    }
}
