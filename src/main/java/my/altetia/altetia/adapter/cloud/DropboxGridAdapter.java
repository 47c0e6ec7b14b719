/*
 * Feeds a grid view with Dropbox folders and files and narrows them by name through Filterable.
 * originalData keeps the constructor's full list, while filteredData backs getCount, getItem and
 * getView; the filter swaps filteredData and calls notifyDataSetChanged. getItemViewType splits
 * entries between two layouts so recycled views are reused only for the same kind. getView loads
 * thumbnails for image, video and audio files through a Picasso instance carrying a
 * FileThumbnailRequestHandler for the given client.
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

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.DropboxV2.DropboxMetadata;
import my.altetia.altetia.utils.DropboxV2.FileThumbnailRequestHandler;

public class DropboxGridAdapter extends BaseAdapter implements Filterable {

    /**
     * View type values; together with MAX_COUNT they keep getItemViewType within 0 to
     * getViewTypeCount() - 1, as BaseAdapter requires.
     */
    private static final int FOLDER = 0;
    private static final int FILE = 1;
    private static final int MAX_COUNT = 2;
    /**
     * Starts as the same list object as filteredData; the filter only replaces filteredData, so
     * this stays the full list across searches.
     */
    List<DropboxMetadata> originalData = null;
    List<DropboxMetadata> filteredData = null;
    Picasso picasso;
    Context context;

    /**
     * Holder for the view currently being bound; each getView call overwrites it before use.
     */
    ViewHolder mViewHolder;

    public DropboxGridAdapter(Context context, DbxClientV2 dbxClientV2, ArrayList<DropboxMetadata> fileArrayList) {
        this.context = context;
        this.originalData = fileArrayList;
        this.filteredData = fileArrayList;

        picasso = new Picasso.Builder(context)
                .addRequestHandler(new FileThumbnailRequestHandler(dbxClientV2))
                .build();
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter per call: performFiltering runs on a worker thread and publishResults on
        // the UI thread, so filteredData changes only on the UI thread.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredData = (List<DropboxMetadata>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Case-insensitive substring match on the name: with "PHO", "photo.jpg" and
                // "Phone.png" stay and "img.png" drops. An empty query returns originalData
                // itself.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (filterString == null || filterString.length() == 0) {
                    filterResults.values = originalData;
                    filterResults.count = originalData.size();
                } else {
                    List<DropboxMetadata> tempFileList = new ArrayList<>();

                    for (DropboxMetadata newFile : originalData) {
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
        // Entries without a mime type, folders among them, get type 0 (FOLDER) and the rest type 1
        // (FILE). A file with no mime type thus gets the folder layout, while getView still picks
        // its icon by isDir.
        if (filteredData.get(i).getMimeType() == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int i, View observedView, ViewGroup parentView) {

        int type = getItemViewType(i);

        // Inflates only when nothing is offered for recycling; with two view types, a recycled
        // view passed in already has the layout for position i's type.
        if (observedView == null) {
            mViewHolder = new ViewHolder();

            // The cases differ only in layout; both layouts must hold views with ids thumbnail and
            // file_name.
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
            // Reuses the holder stored as the tag at inflation, skipping findViewById on each
            // bind.
            mViewHolder = (ViewHolder) observedView.getTag();
        }

        DropboxMetadata dropboxMetadata = filteredData.get(i);
        mViewHolder.fileName.setText(dropboxMetadata.getName());
        if (dropboxMetadata.isDir()) {
            mViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.foldercloud));
        } else {
            // get the mime type to set thumbnail and picasso to load thumbnail
            String mimeType = String.valueOf(dropboxMetadata.getMimeType());
            // A file whose name gives no mime type reads as "null". Types other than image, video
            // or audio start no load.
            if (mimeType.contains("image")) {
                // The cast requires getMetadata to hold FileMetadata for any non-directory entry
                // with an image, video or audio mime type. The placeholder shows while the
                // thumbnail loads and the error drawable replaces it if the load fails.
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .placeholder(R.drawable.photofilecategory)
                        .error(R.drawable.photofilecategory)
                        .into(mViewHolder.thumbnail);
            } else if (mimeType.contains("video")) {
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .placeholder(R.drawable.videofilecategory)
                        .error(R.drawable.videofilecategory)
                        .into(mViewHolder.thumbnail);
            } else if (mimeType.contains("audio")) {
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .placeholder(R.drawable.musicfilecategory)
                        .error(R.drawable.musicfilecategory)
                        .into(mViewHolder.thumbnail);
            } else {
                // Stops a thumbnail load started for an earlier entry in this recycled view from
                // landing on this one.
                picasso.cancelRequest(mViewHolder.thumbnail);
                mViewHolder.thumbnail.setImageDrawable(null);
            }
        }

        return observedView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
    }
}
