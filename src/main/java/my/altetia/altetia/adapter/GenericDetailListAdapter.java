/*
 * Shows an array of image URLs as a list, one Picasso-loaded image per row. Before each image
 * arrives, its view is painted with the base colour from the Core instance picked by fromTour.
 */
package my.altetia.altetia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;

public class GenericDetailListAdapter extends RecyclerView.Adapter<GenericDetailListAdapter.GenericRowHolder> {

    private final String[] multiImages;
    private Activity activity;
    private boolean fromTour;


    public GenericDetailListAdapter(Activity activity, String[] multiImages, boolean fromTour) {
        this.activity = activity;
        this.multiImages = multiImages;
        this.fromTour = fromTour;
    }


    @Override
    public int getItemCount() {
        // One row per URL; an empty array gives an empty list.
        return multiImages.length;
    }


    @Override
    public void onBindViewHolder(GenericRowHolder holder, int position) {

        // Any exception from the colour lookup or from starting the load is printed and swallowed,
        // leaving that row as it was while the other rows still bind.
        try {

            holder.image.setBackgroundColor(Core.getInstance(fromTour).getDataHolder().getBaseColor());
            Picasso.get().load(multiImages[position]).into(holder.image);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public GenericRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_generic_detail_item, parent, false);
        return new GenericRowHolder(view);
    }


    class GenericRowHolder extends RecyclerView.ViewHolder {

        ImageView image;


        GenericRowHolder(View itemView) {

            super(itemView);
            image = itemView.findViewById(R.id.activity_generic_detail_list_item_image);
        }
    }

}
