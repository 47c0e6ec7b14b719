/*
 * Backs an Android ListView of FTP entries with a filterable, two-layout adapter. It keeps the
 * full list and a filtered view of it. The Filter matches names case-insensitively and publishes a
 * new list. getCount, getItem and getView then read only that filtered list. Each entry is drawn
 * as a folder row or a file row, chosen by whether its MIME type text contains "null". Recycled
 * rows carry their cached child views in a ViewHolder stored as the row's tag, and the shared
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

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.cloud.CustomFTPFile;
import my.altetia.altetia.utils.cloud.DriveSizeConverter;

import org.apache.commons.net.ftp.FTPFile;

public class FtpListAdapter extends BaseAdapter implements Filterable {

    /**
     * View-type codes returned by getItemViewType. ListView uses them as indexes into its recycle
     * bins, so they must stay between 0 and MAX_COUNT - 1, and MAX_COUNT is what getViewTypeCount
     * reports.
     */
    private static final int FOLDER = 0;
    private static final int FILE = 1;
    private static final int MAX_COUNT = 2;
    List<CustomFTPFile> originalData;//use to store your original data
    List<CustomFTPFile> filteredData;//use to store your current filtered data
    Context context;
    ViewHolder mViewHolder;

    /**
     * Both lists start as the same reference. Filtering never changes originalData; it only swaps
     * filteredData for a new list, which lets an empty constraint restore the full set.
     */
    public FtpListAdapter(Context context, List<CustomFTPFile> data) {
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
                // Runs on the UI thread after performFiltering has run on a worker thread.
                // Swapping the reference and then notifying lets getCount, getItem and getView all
                // see the new list at once.
                filteredData = (List<CustomFTPFile>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the name. For example, the
                // constraint "Do" keeps "Docs" and "readme.doc" but drops "notes.txt".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                if (filterString == null || filterString.length() == 0) {
                    results.values = originalData;
                    results.count = originalData.size();
                } else {
                    List<CustomFTPFile> filterResultsData = new ArrayList<>();
                    // The loop variable is typed as FTPFile, so each kept row is cast back to
                    // CustomFTPFile, which is what originalData holds.
                    for (FTPFile row : originalData) {
                        if (row.getName().toLowerCase().contains(filterString)) {
                            filterResultsData.add((CustomFTPFile) row);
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
        // Any entry whose MIME type text contains "null" is treated as a folder. For example,
        // "null" gives FOLDER (0) and "image/png" gives FILE (1).
        return (filteredData.get(position).getMimeType().contains("null")) ? FOLDER : FILE;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so ids shift whenever the filter changes.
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
        // A row is inflated only when ListView has nothing to recycle. The holder caches the child
        // views so later binds skip findViewById. Folder rows leave fileSize unset because only
        // file rows are bound to it.
        if (row == null) {
            mViewHolder = new ViewHolder();
            switch (viewType) {
                case FOLDER:
                    row = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_folder_list, parent, false);

                    mViewHolder.thumbnail = (ImageView) row.findViewById(R.id.fragment_cloud_list_thumbnail);
                    mViewHolder.fileName = (TextView) row.findViewById(R.id.fragment_cloud_list_file_name);
                    mViewHolder.fileAction = (ImageView) row.findViewById(R.id.fragment_cloud_list_file_action);

                    row.setTag(mViewHolder);
                    break;
                case FILE:
                    row = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_file_list, parent, false);

                    mViewHolder.thumbnail = (ImageView) row.findViewById(R.id.fragment_cloud_list_thumbnail);
                    mViewHolder.fileName = (TextView) row.findViewById(R.id.fragment_cloud_list_file_name);
                    mViewHolder.fileSize = (TextView) row.findViewById(R.id.fragment_cloud_list_file_size);
                    mViewHolder.fileAction = (ImageView) row.findViewById(R.id.fragment_cloud_list_file_action);

                    row.setTag(mViewHolder);
                    break;
            }
        } else {
            // getViewTypeCount and getItemViewType agree, so ListView only hands back a
            // convertView that was inflated for this same type, and its tag holds the matching
            // holder.
            switch (viewType) {
                case FOLDER:
                case FILE:
                    mViewHolder = (ViewHolder) row.getTag();
                    break;
            }

        }

        CustomFTPFile file = filteredData.get(position);
        mViewHolder.fileName.setText(file.getName());
        // The action icon is reset to the download icon on every bind, so a recycled row does not
        // keep the arrow. Folders override it below.
        mViewHolder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downloadfilecloud));

        String fileType = filteredData.get(position).getMimeType();
        // The size is filled in only for files, the only holders whose fileSize is set. The
        // keyword checks run in order and the first match wins, so "image/png" gets the photo
        // icon.
        if (!fileType.contains("null")) {
            mViewHolder.fileSize.setText(DriveSizeConverter.convert(file.getSize()));

            if (fileType.contains("image"))
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photofilecategory));
            else if (fileType.contains("video"))
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videofilecategory));
            else if (fileType.contains("audio"))
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
            else if (fileType.contains("file"))
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file));
        } else {
            mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.foldercloud));
            mViewHolder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrowright));
        }
        return row;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
        TextView fileSize;
        ImageView fileAction;
    }

}
