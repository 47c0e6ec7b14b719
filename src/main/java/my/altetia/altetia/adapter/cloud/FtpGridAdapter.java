/*
 * Grid adapter for FTP listings of CustomFTPFile entries, using the same filter and two-view-type
 * scheme as the Dropbox grid, but every icon is a fixed drawable picked by mime type, with no
 * thumbnail loading. originalData holds the full list and filteredData, swapped in by the filter,
 * backs getCount, getItem and getView. An entry counts as a folder when its mime type is null or
 * contains "null", which picks both its layout and its folder icon.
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

public class FtpGridAdapter extends BaseAdapter implements Filterable {

    private static final int FOLDER = 0;
    private static final int FILE = 1;
    private static final int MAX_COUNT = 2;
    /**
     * Starts as the same object as filteredData; the filter only replaces filteredData, so this
     * stays the full list.
     */
    List<CustomFTPFile> originalData = null;
    List<CustomFTPFile> filteredData = null;
    Context context;

    ViewHolder mViewHolder;

    /**
     * The list is held by reference; edits by the caller show only after notifyDataSetChanged.
     */
    public FtpGridAdapter(Context context, List<CustomFTPFile> ftpListInput) {
        this.context = context;
        this.originalData = ftpListInput;
        this.filteredData = ftpListInput;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread, so
        // filteredData changes only on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredData = (List<CustomFTPFile>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Case-insensitive substring match: with "LOG", "log.txt" and "Logs" stay,
                // "data.csv" drops. An empty query returns originalData itself.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (filterString == null || filterString.length() == 0) {
                    filterResults.values = originalData;
                    filterResults.count = originalData.size();
                } else {
                    List<CustomFTPFile> tempFileList = new ArrayList<>();

                    for (CustomFTPFile newFile : originalData) {
                        if (newFile.getName().toLowerCase().contains(filterString)) {
                            tempFileList.add(newFile);
                        }
                    }

                    filterResults.values = tempFileList;
                    filterResults.count = tempFileList.size();
                }

                return filterResults;
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return filteredData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an entry's id changes when filtering moves it.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_COUNT;
    }

    @Override
    public int getItemViewType(int i) {
        String mimeType = filteredData.get(i).getMimeType();
        // This folder test must agree with the one in getView, or a folder layout would be bound
        // with a file icon.
        if (mimeType == null || mimeType.contains("null")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int i, View observedView, ViewGroup parentView) {
        int type = getItemViewType(i);
        // Inflates only when nothing is offered for recycling; with two view types, a recycled
        // view already has the layout for position i's type.
        if (observedView == null) {
            mViewHolder = new ViewHolder();

            // Both layouts must hold views with ids thumbnail and file_name; the cases differ only
            // in the inflated layout.
            switch (type) {
                case FOLDER:
                    observedView = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_folder_grid, parentView, false);
                    mViewHolder.thumbnail = observedView.findViewById(R.id.thumbnail);
                    mViewHolder.fileName = observedView.findViewById(R.id.file_name);
                    observedView.setTag(mViewHolder);
                    break;
                case FILE:
                    observedView = LayoutInflater.from(context).inflate(R.layout.fragment_cloud_file_grid, parentView, false);
                    mViewHolder.thumbnail = observedView.findViewById(R.id.thumbnail);
                    mViewHolder.fileName = observedView.findViewById(R.id.file_name);
                    observedView.setTag(mViewHolder);
                    break;
            }
        } else {
            mViewHolder = (ViewHolder) observedView.getTag();
        }

        CustomFTPFile file = filteredData.get(i);

        mViewHolder.fileName.setText(file.getName());

        String mimeType = filteredData.get(i).getMimeType();

        if (mimeType == null || mimeType.contains("null")) {
            mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.foldercloud));
        } else {
            // Tested in order image, video, audio, "file", and the first match wins; a mime type
            // matching none sets no drawable, so a recycled view keeps its previous icon.
            if (mimeType.contains("image")) {
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photofilecategory));
            } else if (mimeType.contains("video")) {
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videofilecategory));
            } else if (mimeType.contains("audio")) {
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
            } else if (mimeType.contains("file")) {
                mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_file));
            }
        }

        return observedView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
    }
}
