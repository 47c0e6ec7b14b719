/*
 * Backs a RecyclerView list of Google Drive files with a filterable adapter that also reflects
 * local download state. It keeps the full list and a filtered view of it. The Filter matches names
 * case-insensitively and publishes a new list, which getItemCount and onBindViewHolder read. Each
 * row gets one of three layouts: folder, plain file, or a file that already has a downloaded copy
 * or an in-progress marker under external storage. This is decided by checking the disk every time
 * a view type is requested. Taps on a row's card or action icon are forwarded with the row
 * position to an optional OnItemClickListener.
 */
package my.altetia.altetia.adapter.cloud;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.utils.cloud.DriveSizeConverter;

public class GoogleDriveListAdapter extends RecyclerView.Adapter<GoogleDriveListAdapter.DriveRowHolder> implements Filterable {

    /**
     * DOWNLOAD_FILE covers both a finished local copy and a download still in progress.
     * onBindViewHolder tells the two apart.
     */
    private static final int FOLDER = 0;
    private static final int FILE = 1;
    private static final int DOWNLOAD_FILE = 2;
    List<com.google.api.services.drive.model.File> originalData;//use to store your original data
    List<com.google.api.services.drive.model.File> filteredData;//use to store your current filtered data
    Context context;
    OnItemClickListener itemClickListener;

    /**
     * Both lists start as the same reference. Filtering only swaps filteredData for a new list, so
     * originalData is never changed.
     */
    public GoogleDriveListAdapter(Context context, List<com.google.api.services.drive.model.File> data) {
        this.context = context;
        originalData = data;
        filteredData = data;
    }

    /**
     * Until a listener is set, taps are ignored, because onClick checks for null.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after the worker-thread filtering. notifyDataSetChanged
                // makes RecyclerView rebind every row from the new list, which also re-reads each
                // row's download state.
                filteredData = (List<com.google.api.services.drive.model.File>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A case-insensitive substring match on the file name. For example, "rep" keeps
                // "Report.pdf" and "prepaid.txt".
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

    /**
     * This is not part of the RecyclerView.Adapter contract. It lets callers map a position
     * reported by the click listener to the Drive file in the currently filtered list.
     */
    public Object getItem(int arg0) {
        return filteredData.get(arg0);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends on local storage. For a file "a.pdf", it checks <external
        // storage>/altetia/google_drive_a.pdf and google_drive_a.pdf.download. Refreshing after a
        // download changes the state, so the row moves to the download layout.
        File file = filteredData.get(position);
        java.io.File fileDownload = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/altetia/google_drive_" + file.getName());
        java.io.File fileDownloading = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/altetia/google_drive_" + file.getName() + ".download");

        // A folder is always FOLDER, whatever is on disk. For other files, either marker path
        // existing is enough to give DOWNLOAD_FILE.
        if (file.getMimeType().contains("folder"))
            return FOLDER;
        else if (!fileDownload.exists() && !fileDownloading.exists())
            return FILE;
        else
            return DOWNLOAD_FILE;
    }

    @Override
    public void onBindViewHolder(DriveRowHolder holder, int position) {
        com.google.api.services.drive.model.File file = filteredData.get(position);
        String fileType = file.getMimeType();

        holder.fileName.setText(file.getName());
        // Folder rows are tinted with the base colours from Core's data holder.
        if (holder.getItemViewType() == FOLDER) {
            // RecyclerView recycles holders per view type, so only folder holders ever receive
            // this tint, and other rows never need it cleared.
            holder.cardView.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
            holder.fileAction.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        }
        // Drive can report no size (a null Long). In that case the text is cleared, so a recycled
        // row does not keep the previous entry's size.
        if (file.getSize() != null) holder.fileSize.setText(DriveSizeConverter.convert(file.getSize())); else holder.fileSize.setText("");

        // Cancelling the pending Picasso load and clearing both image views resets a recycled
        // holder. Otherwise an earlier row's thumbnail, or a load that arrives late, could show on
        // this row. Rows that are not image, video or audio are left with both views empty.
        Picasso.get().cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnailBackground.setImageDrawable(null);
        if (fileType.contains("image")) {
            // The category icon goes on the background view, and the Drive thumbnail is loaded
            // into the separate foreground view.
            holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photofilecategory));
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .into(holder.thumbnail);
        } else if (fileType.contains("video")) {
            holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videofilecategory));
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .into(holder.thumbnail);
        } else if (fileType.contains("audio")) {
            holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
            Picasso
                    .get()
                    .load(file.getThumbnailLink())
                    .into(holder.thumbnail);
        }

        // These are the same paths getItemViewType checks. A finished download takes precedence
        // over the in-progress marker if both exist. When neither exists the row is FILE type,
        // whose holders never receive these icons, so nothing needs resetting.
        java.io.File fileDownload = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/altetia/google_drive_" + file.getName());
        java.io.File fileDownloading = new java.io.File(Environment.getExternalStorageDirectory().getPath() + "/altetia/google_drive_" + file.getName() + ".download");
        if (fileDownload.exists()) {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downloadedmediacategory));
            holder.fileAction.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        } else if (fileDownloading.exists()) {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downloadingfilecloud));
            holder.fileAction.setBackground(null);
        }

    }

    @Override
    public GoogleDriveListAdapter.DriveRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from the code returned by getItemViewType. Every layout inflated
        // here must contain the card and action ids, because the DriveRowHolder constructor
        // attaches click listeners to both.
        View layoutView = null;
        switch (viewType) {
            case FOLDER:
                layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_cloud_folder_list, parent, false);
                break;
            case FILE:
                layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_cloud_file_list, parent, false);
                break;
            case DOWNLOAD_FILE:
                layoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_cloud_file_download_list, parent, false);
                break;
        }
        return new DriveRowHolder(layoutView);
    }

    public interface OnItemClickListener {
        /**
         * view is always the row's card view and v is the view actually tapped, so a listener can
         * tell a tap on the action icon from a tap on the row.
         */
        void onItemClick(View view, View v, int position);
    }

    class DriveRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout cardView;
        ImageView thumbnailBackground;
        ImageView thumbnail;
        TextView fileName;
        TextView fileSize;
        ImageView fileAction;

        /**
         * Looks up all six child views once per holder. The card and the action icon both route
         * their clicks to this holder's onClick.
         */
        DriveRowHolder(View view) {
            super(view);
            cardView = (LinearLayout) view.findViewById(R.id.fragment_cloud_list_card_view);
            thumbnailBackground = (ImageView) view.findViewById(R.id.fragment_cloud_list_thumbnail_background);
            thumbnail = (ImageView) view.findViewById(R.id.fragment_cloud_list_thumbnail);
            fileName = (TextView) view.findViewById(R.id.fragment_cloud_list_file_name);
            fileSize = (TextView) view.findViewById(R.id.fragment_cloud_list_file_size);
            fileAction = (ImageView) view.findViewById(R.id.fragment_cloud_list_file_action);

            cardView.setOnClickListener(this);
            fileAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition returns NO_POSITION while the adapter has changes that are
                // not yet laid out. In that case the layout position is used, so the click still
                // reports an index.
                final int position = (getAdapterPosition() != RecyclerView.NO_POSITION)
                        ? getAdapterPosition()
                        : getLayoutPosition();

                itemClickListener.onItemClick(this.cardView, view, position);
            }
        }
    }

}
