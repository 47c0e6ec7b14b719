/*
 * Shows image models in a grid; each cell holds a title and a 100×100 center-cropped thumbnail
 * that Picasso loads from the model's file path. Cells are recycled through a holder stored as the
 * view's tag, so findViewById runs only when a new cell is inflated.
 */
package my.altetia.altetia.adapter.push2tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.push2tv.FlingImageModel;

public class FlingGridViewAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<FlingImageModel> data;

    public FlingGridViewAdapter(Context context, List<FlingImageModel> data) {

        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever the list order changes.
        return position;
    }

    private static class GridViewHolder {
        TextView title;
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;

        if(convertView == null) {
            holder = new GridViewHolder();

            convertView = inflater.inflate(R.layout.fling_image_grid_row, null, false);

            holder.title = convertView.findViewById(R.id.fling_image_row_text);
            holder.image = convertView.findViewById(R.id.fling_image_row_ImageView);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        FlingImageModel item = (FlingImageModel) getItem(position);

        holder.title.setText(item.getTitle());

        // Picasso is called on every bind, including recycled cells, and replaces any earlier
        // request on the same ImageView, so a reused cell does not end up showing the previous
        // item's image.
        Picasso.get().load(new File(item.getPath())).resize(100,100).centerCrop().into(holder.image);

        return convertView;
    }


}
