/*
 * Fills a grid of movies whose cell layout depends on the movie's state: purchased, on sale, or
 * still to be bought. getItemViewType picks the state and getView inflates the matching layout on
 * every call without reusing convertView, then binds the poster and name. Tapping a cell first
 * blurs the current screen through BlurBehind. Only once blurring completes does it start
 * MovieDetailActivity as a child activity for result, passing the movie's url and name, the
 * calling activity's class name, the position and the activity's icon url.
 */
package my.altetia.altetia.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.MovieDetailActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.model.MovieListApiModel;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;

public class MovieListGridAdapter extends BaseAdapter {
    // Declare Variables
    public static final int PLAYABLE = 0;
    /**
     * PLAYABLE, PURCHASE and ON_SALE map one-to-one to the three inflated layouts in getView.
     */
    public static final int PURCHASE = 1;
    public static final int ON_SALE = 2;
    private CoreActivity activity;
    private List<MovieListApiModel.Items> itemsList;
    /**
     * Overwritten on every getView, so it only refers to the last row that was bound.
     */
    ViewHolder mViewHolder;

    public MovieListGridAdapter(CoreActivity activity, List<MovieListApiModel.Items>
            itemsList) {
        this.activity = activity;
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        MovieListApiModel.Items item = itemsList.get(position);

        // The purchase check comes first, so a movie that is both purchased and on sale is shown
        // as PLAYABLE.
        if (item.isPurchased()) {
            return PLAYABLE;
        }
        if (item.isOnSale()) {
            return ON_SALE;
        }
        return PURCHASE;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Declare Variables
        final MovieListApiModel.Items movies = itemsList.get(position);
        // A new holder is made for each call because the row is always freshly inflated.
        mViewHolder = new ViewHolder();
        int type = getItemViewType(position);

        switch (type) {
            case PURCHASE: {
                // PURCHASE uses the movie_grid_item_view_purchased layout, and PLAYABLE falls
                // through to the default normal layout.
                view = LayoutInflater.from(activity).inflate(R.layout.movie_grid_item_view_purchased, parent, false);
                break;
            }
            case ON_SALE: {
                view = LayoutInflater.from(activity).inflate(R.layout.movie_grid_item_view_on_sale, parent, false);
                break;
            }
            default: {
                view = LayoutInflater.from(activity).inflate(R.layout.movie_grid_item_view_normal, parent, false);
                break;
            }
        }

        // All three layouts must define these ids. Otherwise the lookups return null and setText
        // or setOnClickListener below throw.
        mViewHolder.poster = view.findViewById(R.id.movie_grid_item_view_poster);
        mViewHolder.name = view.findViewById(R.id.movie_grid_item_view_name);
        mViewHolder.mainLayout = view.findViewById(R.id.movie_grid_item_view_layout);


        view.setTag(mViewHolder);
        try {
            // The tint and the load share one try block, so an exception from either is only
            // logged and the row is still returned.
            mViewHolder.poster.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
            Picasso.get().load(movies.getImage()).into(mViewHolder.poster);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mViewHolder.name.setText(movies.getName());

        mViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The detail screen opens only from onBlurComplete. Because onBlurError is empty,
                // a failed blur leaves the tap without any effect.
                BlurBehind.getInstance().execute(activity, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent i = new Intent(activity, MovieDetailActivity.class);

                        i.putExtra("BUNDLE_URL", movies.getUrl());
                        i.putExtra("BUNDLE_NAME", movies.getName());
                        i.putExtra("BUNDLE_ACTIVITY", activity.getClass().getSimpleName());
                        // The position is sent as a String, so the receiver must read it with
                        // getStringExtra.
                        i.putExtra("POSITION", String.valueOf(position));
                        i.putExtra("ICON_URL", activity.getIconUrl());

                        // Starts the detail screen with request code 0, so the result comes back
                        // to the hosting activity.
                        activity.startChildActivityForResult(i, 0);
                    }

                    @Override
                    public void onBlurError() {

                    }
                });

            }
        });

        return view;
    }

    static class ViewHolder {
        RelativeLayout mainLayout;
        TextView name;
        ImageView poster;
        ImageView sale;
        ImageView purchased;
    }
}
