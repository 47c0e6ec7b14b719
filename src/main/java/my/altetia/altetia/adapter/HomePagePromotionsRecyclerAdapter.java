/*
 * Shows hotel promotions as small cards, each with a Picasso-loaded image, a title and a price
 * taken from its HotelPromotionModel. Rows are inflated with the activity passed to the
 * constructor rather than the parent's context.
 */
package my.altetia.altetia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.HotelPromotionModel;

public class HomePagePromotionsRecyclerAdapter extends RecyclerView.Adapter<HomePagePromotionsRecyclerAdapter.ListItemViewHolder> {
    List<HotelPromotionModel> data;
    Activity context;
    int color;
    public HomePagePromotionsRecyclerAdapter(List<HotelPromotionModel> data, Activity context, int color){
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
        HotelPromotionModel item=data.get(position);
        holder.textView.setText(item.getName());
        // A failure to start the image load is printed and skipped, so the title set above and the
        // price set below still appear.
        try {
            Picasso.get().load(item.getImage()).into(holder.imageView);
        }catch (Exception e){e.printStackTrace();}
        // The price is shown exactly as the model returns it; no currency or formatting is added
        // here.
        holder.priceTV.setText(item.getPrice());
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the stored activity and not attached, since RecyclerView adds the row
        // itself.
        View v= LayoutInflater.from(context).inflate(R.layout.promotions_item_small, parent, false);
        return  new ListItemViewHolder(v);
    }

    /**
     * Being a static nested class, the holder keeps no reference to the adapter.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView priceTV;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.promotions_background_image);
            textView = itemView.findViewById(R.id.promotions_title);
            priceTV = itemView.findViewById(R.id.promotions_price);
        }

    }
}
