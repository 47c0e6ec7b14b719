/*
 * Shows a fixed three-row menu whose rows open the photo, video and music fling screens. The
 * constructor loads the title font from assets and the label set from the Core data holder, so
 * that model must already be loaded when the adapter is built. Each bind repaints the row with the
 * data holder's base colours, then picks the title, icon and target activity by position.
 */
package my.altetia.altetia.adapter.push2tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.push2tv.FlingAudioActivity;
import my.altetia.altetia.activity.push2tv.FlingImageActivity;
import my.altetia.altetia.activity.push2tv.FlingVideoActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;

public class Push2TvMainListRecycleAdapter extends RecyclerView.Adapter<Push2TvMainListRecycleAdapter.ViewHolder> {
    TimeLineApiModel.LangModel labels;

    Activity context;
    Typeface heroFont;


    public Push2TvMainListRecycleAdapter(Activity context) {
        this.context = context;
        heroFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
        // Labels are read once here, so later changes in the data holder are not seen until a new
        // adapter is made.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.push2tv_list_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // The count is fixed, which keeps positions inside the 0 to 2 cases that onBindViewHolder
        // handles.
        return 3;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        // Colours are read on every bind rather than cached, so a rebind picks up the data
        // holder's current base colours.
        holder.mainRelative.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        holder.imageMore.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        // Position decides the row: 0 is photos, 1 is videos and 2 is music. Each case sets a new
        // click listener, so a recycled holder does not keep the previous row's target.
        switch (i) {
            case 0:
                holder.title.setText(labels.getTitles().getPhotos());
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photocategory));
                holder.mainRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The screen is started from the hosting activity with no extras, so the
                        // target screen gets nothing from this row but the launch.
                        context.startActivity(new Intent(context, FlingImageActivity.class));
                    }
                });
                break;
            case 1:
                holder.title.setText(labels.getTitles().getVideos());
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videocategory));
                holder.mainRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, FlingVideoActivity.class));
                    }
                });
                break;
            case 2:
                holder.title.setText(labels.getTitles().getMusic());
                holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musiccategory));
                holder.mainRelative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, FlingAudioActivity.class));
                    }
                });
                break;
        }


    }


    /**
     * This is an inner, non-static class, so the constructor can apply the adapter's heroFont to
     * the title once, when the row view is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image, imageMore;
        RelativeLayout mainRelative;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.push2tv_list_item_title);
            image = (ImageView) v.findViewById(R.id.push2tv_list_item_icon);
            imageMore = (ImageView) v.findViewById(R.id.push2tv_list_item_icon_more);
            mainRelative = (RelativeLayout) v.findViewById(R.id.push2tv_list_item_mainRelative);
            title.setTypeface(heroFont);
        }

    }


}
