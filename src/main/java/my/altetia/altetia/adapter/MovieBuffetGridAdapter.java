/*
 * Backs a grid of movie posters that can contain one extra "show all" cell, using two view types.
 * The dummy type is chosen only when the list has seven or fewer items, the position is 5 and the
 * flag is 1; every other cell is a normal poster. getView inflates the layout for the position's
 * type when no recycled view is given, caches its views in a ViewHolder tag, then loads the poster
 * or tints the dummy cell. Taps on either kind are forwarded to the listener set through
 * SetOnClickListener, with the cell's url and name.
 */
package my.altetia.altetia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.MovieListApiModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;

public class MovieBuffetGridAdapter extends BaseAdapter {
    // Declare Variables
    public static final int NORMAL = 0;
    /**
     * View type constants. Their values 0 and 1 must stay below getViewTypeCount, which is 2,
     * because the list recycles views by these indexes.
     */
    public static final int DUMMY = 1;
    /**
     * Null until SetOnClickListener is called; taps made before then are ignored.
     */
    OnClickListener clickListener;
    TimeLineApiModel.LangModel labels;
    private Activity activity;
    /**
     * A flag of 1 enables the dummy cell at position 5; any other value keeps every cell normal.
     */
    private int flag;
    private List<MovieListApiModel.Items> itemsList;

    public MovieBuffetGridAdapter(Activity activity, int flag, List<MovieListApiModel.Items> itemsList) {
        this.activity = activity;
        this.flag = flag;
        this.itemsList = itemsList;
        this.labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

    }

    public void SetOnClickListener(final OnClickListener onClickListener) {
        this.clickListener = onClickListener;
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
    public int getViewTypeCount() {
        // Two types let the list recycle a view only for a position of the same type, so a reused
        // holder always has the fields that type fills in.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 6 items and flag 1, position 5 is DUMMY and the rest are NORMAL. With
        // 8 items, or with flag 0, all cells are NORMAL.
        if (this.getCount() > 7) {
            return NORMAL;
        } else {
            if (position != 5)
                return NORMAL;
            else {
                if (flag == 1)
                    return DUMMY;
            }
        }

        return NORMAL;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Declare Variables
        final MovieListApiModel.Items movies = itemsList.get(position);
        // The dummy cell still stands for a real list entry, and its url and name are what a tap
        // on it reports.
        final ViewHolder holder;
        // A recycled view always matches this position's type, because of getItemViewType, so its
        // tagged holder can be reused as is.
        if (view == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case NORMAL: {
                    view = LayoutInflater.from(activity).inflate(R.layout.movie_buffet_grid_item_view, parent, false);
                    holder.poster = view.findViewById(R.id.movie_buffet_grid_item_view_poster);
                    holder.mainLayout = view.findViewById(R.id.movie_buffet_grid_item_view_main_layout);
                    break;
                }
                case DUMMY: {
                    view = LayoutInflater.from(activity).inflate(R.layout.movie_buffet_grid_dummy_item_view, parent, false);
                    holder.mainLayout = view.findViewById(R.id.movie_buffet_grid_dummy_item_view_main_layout);
                    holder.layout = view.findViewById(R.id.movie_buffet_grid_dummy_item_view_layout);
                    // The show-all text depends only on the labels, so it is set once when the
                    // dummy view is inflated, not on every bind.
                    TextViewPlus showAll = holder.layout.findViewById(R.id.movie_buffet_show_all);
                    showAll.setText(labels.getButtons().getShow_all());
                    break;
                }
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        int type = getItemViewType(position);
        switch (type) {
            case NORMAL: {
                // The base color fills the poster area while Picasso loads, and remains if the
                // load fails.
                holder.poster.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

                try {
                    Picasso.get().load(movies.getImage()).into(holder.poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case DUMMY: {
                holder.layout.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
                break;
            }
        }


        // A new listener is attached on every bind, so a recycled view reports the movie now at
        // its position, not the one it first showed.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onClick(view, movies.getUrl(), movies.getName());
            }
        });

        return view;
    }

    public interface OnClickListener {
        void onClick(View view, String url, String title);
    }

    /**
     * mainLayout is set for both types, poster only for NORMAL and layout only for DUMMY.
     */
    static class ViewHolder {
        RelativeLayout mainLayout;
        LinearLayout layout;
        ImageView poster;
    }
}
