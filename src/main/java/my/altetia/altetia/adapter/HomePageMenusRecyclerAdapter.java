/*
 * Shows hotel menu entries as tiles, each with the menu name, an icon loaded by Picasso and a
 * background filled with the one colour given to the constructor. Rows are inflated with the
 * activity passed in rather than the parent's context.
 */
package my.altetia.altetia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.TimeLineApiModel;

public class HomePageMenusRecyclerAdapter extends RecyclerView.Adapter<HomePageMenusRecyclerAdapter.ListItemViewHolder> {
    List<TimeLineApiModel.HotelMenus> data;
    Activity context;
    /**
     * Colour int applied to every tile's background through setBackgroundColor, so it must be a
     * resolved colour, not a resource id.
     */
    int color;
    public HomePageMenusRecyclerAdapter(List<TimeLineApiModel.HotelMenus> data, Activity context, int color){
        this.data=data;
        this.context=context;
        this.color=color;
    }
    @Override
    public int getItemCount() {
        return  data.size();
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        TimeLineApiModel.HotelMenus item=data.get(position);
        holder.textView.setText(item.getName());
        holder.relativeLayout.setBackgroundColor(color);
        // The load call is not wrapped in a try here, so an exception from it propagates out of
        // the bind.
        Picasso.get().load(item.getIcon()).into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the stored activity; passing false leaves attaching the row to
        // RecyclerView.
        View v= LayoutInflater.from(context).inflate(R.layout.menus_recyclerview_item_medium, parent, false);
        return  new ListItemViewHolder(v);
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        RelativeLayout relativeLayout;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder; an id missing from the layout leaves its field
            // null, and the first bind then throws.
            imageView=(ImageView)itemView.findViewById(R.id.menus_recyclerview_item_imageView);
            textView=(TextView)itemView.findViewById(R.id.menus_recyclerview_item_textView);
            relativeLayout=(RelativeLayout)itemView.findViewById(R.id.menus_recyclerview_item_relativeLayout);
        }

    }
}
