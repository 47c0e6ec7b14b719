/*
 * Lists recent media items as thumbnails and sends the tapped item to the TV. The data holder's
 * hotel flag chooses the path a tap takes. In hotel mode the item goes to the hosting
 * Push2TvMainActivity's login flow; otherwise its path is streamed directly through a new
 * MakeService. The adapter keeps the list it was given and the hosting activity.
 */
package my.altetia.altetia.adapter.push2tv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.Push2TvMainActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.StreamType;
import my.altetia.altetia.model.Push2TvRecentModel;

public class Push2TvMainPageRecyclerAdapter extends RecyclerView.Adapter<Push2TvMainPageRecyclerAdapter.ListItemViewHolder> {
    List<Push2TvRecentModel> data;
    Activity context;

    public Push2TvMainPageRecyclerAdapter(List<Push2TvRecentModel> data, Activity context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        Push2TvRecentModel getData = data.get(position);
        holder.imageView.setImageBitmap(getData.getBitmap());

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In hotel mode the context is cast to Push2TvMainActivity, so the adapter must be
                // created with that activity whenever the flag is set. A missing title is passed
                // as an empty string.
                if (Core.getInstance().getDataHolder().isHotel()) {
                    boolean isVideo = false;
                    // Media type 3 counts as video, and every other type is treated as a photo.
                    // For example, type 1 is sent as "show" in hotel mode and as StreamType.photo
                    // otherwise.
                    if (getData.getMediaType() == 3) {
                        isVideo = true;
                    }
                    ((Push2TvMainActivity) context).doLoginOption(getData.getPath(), isVideo ? "video" : "show", getData.getTitle() != null ? getData.getTitle() : "");
                } else {
                    if (getData.getMediaType() == 3) {
                        new MakeService().streamIt(getData.getPath(), StreamType.video);
                    } else {
                        new MakeService().streamIt(getData.getPath(), StreamType.photo);
                    }
                }
            }
        });
        // The overlay layout is set to GONE on every bind, so rows of this list do not show it
        // after binding.
        holder.relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.push2tv_recent_recycler_item, parent, false);
        ListItemViewHolder vh = new ListItemViewHolder(view);
        return vh;
    }

    /**
     * Static holder that looks up the thumbnail and overlay views once per inflated row.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout relativeLayout;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.push2tv_recent_recycler_imageView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.push2tv_recent_recycler_relative_more);
        }
    }
}
