/*
 * Backs a grid of Google Drive files with a filterable, two-layout adapter. It keeps the full list
 * and a filtered view of it. The Filter matches names case-insensitively and publishes a new list,
 * which getCount, getItem and getView then read. Each cell uses a folder or file layout, chosen by
 * whether the Drive MIME type contains "folder". Image, video and audio cells load their Drive
 * thumbnail with Picasso. Recycled cells keep a ViewHolder as their tag, and the shared
 * mViewHolder field is reassigned on every getView call.
 */
package my.altetia.altetia.adapter.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;

public class GoogleDriveGridAdapter extends BaseAdapter implements Filterable {

    /**
     * View-type codes used as ListView recycle-bin indexes. They must stay between 0 and MAX_COUNT
     * - 1, which is what getViewTypeCount returns.
     */
    private static final int FOLDER = 0;
    private static final int FILE = 1;
    private static final int MAX_COUNT = 2;
    List<com.google.api.services.drive.model.File> originalData;//use to store your original data
    List<com.google.api.services.drive.model.File> filteredData;//use to store your current filtered data
    Context context;
    ViewHolder mViewHolder;

    /**
     * Both lists start as the same reference. Filtering only replaces filteredData with a new
     * list, so originalData stays whole, and an empty constraint restores it.
     */
    public GoogleDriveGridAdapter(Context context, List<com.google.api.services.drive.model.File> data) {
        this.context = context;
        originalData = data;
        filteredData = data;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after the worker-thread filtering. Swapping the list
                // before notifying keeps the count and the items consistent.
                filteredData = (List<com.google.api.services.drive.model.File>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A case-insensitive substring match on the file name. For example, "pho" keeps
                // "Photos" and "my_photo.jpg".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (filterString == null || filterString.length() == 0) {
                    results.values = originalData;
                    results.count = originalData.size();
                } else {
                    List<com.google.api.services.drive.model.File> filterResultsData = new ArrayList<>();
                    for (com.google.api.services.drive.model.File row : originalData) {
                        if (row.getName().toLowerCase().contains(filterString)) {
                            filterResultsData.add(row);
                        }
                    }
                    results.values = filterResultsData;
                    results.count = filterResultsData.size();
                }
                return results;
            }
        };

        return filter;
    }

    @Override
    public Object getItem(int arg0) {
        return filteredData.get(arg0);
    }

    @Override
    public int getItemViewType(int position) {
        // Drive marks folders with the MIME type application/vnd.google-apps.folder, so the
        // "folder" substring selects FOLDER (0); everything else is FILE (1).
        return (filteredData.get(position).getMimeType().contains("folder")) ? FOLDER : FILE;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position, so it changes whenever the filtered list changes.
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        int viewType = getItemViewType(position);
        // Both layouts bind the same two views, so the two branches differ only in which layout is
        // inflated.
        if (row == null) {
            mViewHolder = new ViewHolder();
            switch (viewType) {
                case FOLDER:
                    row = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_folder_grid, parent, false);

                    mViewHolder.thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
                    mViewHolder.fileName = (TextView) row.findViewById(R.id.file_name);

                    row.setTag(mViewHolder);
                    break;
                case FILE:
                    row = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_file_grid, parent, false);

                    mViewHolder.thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
                    mViewHolder.fileName = (TextView) row.findViewById(R.id.file_name);

                    row.setTag(mViewHolder);
                    break;
            }
        } else {
            // Because the view types are declared consistently, a recycled cell always comes from
            // the same type, and its tag is the matching holder.
            switch (viewType) {
                case FOLDER:
                case FILE:
                    mViewHolder = (ViewHolder) row.getTag();
                    break;
            }

        }

        com.google.api.services.drive.model.File file = filteredData.get(position);
        String fileType = file.getMimeType();
        mViewHolder.fileName.setText(file.getName());
        // Cancelling any pending load on this recycled ImageView first stops a thumbnail requested
        // for an earlier cell from arriving after this bind and overwriting it.
        Picasso.get().cancelRequest(mViewHolder.thumbnail);

        // Image, video and audio files load the Drive thumbnail link and show their category icon
        // until it arrives. Folders and all other types get a fixed icon with no network load. The
        // checks run in order and the first match wins.
        if (fileType.contains("image"))
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.photofilecategory))
                    .into(mViewHolder.thumbnail);
        else if (fileType.contains("video"))
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.videofilecategory))
                    .into(mViewHolder.thumbnail);
        else if (fileType.contains("audio"))
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.musicfilecategory))
                    .into(mViewHolder.thumbnail);
        else if (fileType.contains("folder"))
            mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.foldercloud));
        else
            mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file));

        return row;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
    }

}
