/*
 * RecyclerView list of Dropbox entries in three row kinds, folder, plain file, and file that is
 * downloaded or downloading, each with its own layout. getItemViewType picks the kind, checking
 * external storage for a local copy under the altetia folder; onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills name, size, thumbnail and action icon, checking the
 * same local paths again. originalData keeps the full list and filteredData, replaced by the
 * filter, backs every position. Thumbnails load through a private Picasso with a
 * FileThumbnailRequestHandler on the given client, and taps reach the listener set with
 * SetOnItemClickListener.
 */
package my.altetia.altetia.adapter.cloud;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.utils.DropboxV2.DropboxMetadata;
import my.altetia.altetia.utils.DropboxV2.FileThumbnailRequestHandler;

public class DropboxListAdapter extends RecyclerView.Adapter<DropboxListAdapter.DropboxRowHolder> implements Filterable {

    private static final int FOLDER = 0;
    private static final int FILE = 1;
    /**
     * Chosen when dropbox_<name> or dropbox_<name>.download exists under the altetia folder.
     */
    private static final int DOWNLOAD_FILE = 2;
    /**
     * Starts as the same object as filteredData; only filteredData is ever replaced, so this stays
     * the full list.
     */
    List<DropboxMetadata> originalData = null;
    List<DropboxMetadata> filteredData = null;
    Picasso picasso;
    Context context;
    /**
     * Used here only to build Picasso's request handler in the constructor.
     */
    DbxClientV2 client;
    OnItemClickListener itemClickListener;

    public DropboxListAdapter(Context context, DbxClientV2 v2, ArrayList<DropboxMetadata> fileArrayList) {
        this.context = context;
        this.client = v2;
        this.originalData = fileArrayList;
        this.filteredData = fileArrayList;

        picasso = new Picasso.Builder(context)
                .addRequestHandler(new FileThumbnailRequestHandler(client))
                .build();
    }

    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread.
        // notifyDataSetChanged makes RecyclerView query view types again, so each row's download
        // state is checked on disk anew.
        return new Filter() {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredData = (List<DropboxMetadata>) filterResults.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Case-insensitive substring test on the name: with "SONG", "song.mp3" and "Songs"
                // stay, "track.mp3" drops. An empty query returns originalData itself.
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

    /**
     * Not an adapter override; returns the filtered entry as Object for callers to cast to
     * DropboxMetadata.
     */
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Evaluated on every view type query, so the chosen layout follows what is on disk at that
        // moment.
        DropboxMetadata metadata = filteredData.get(position);
        if (metadata.isDir()) {
            return FOLDER;
        } else {
            // Only the name builds the path. For "song.mp3" it is <external
            // storage>/altetia/dropbox_song.mp3, and the partial file is dropbox_song.mp3.download.
            // Same-named files in different folders therefore map to one local path.
            File localFile = new File(Environment.getExternalStorageDirectory().getPath() + "/altetia/dropbox_" + metadata.getName());
            File downloadingFile = new File(Environment.getExternalStorageDirectory().getPath() + "/altetia/dropbox_" + metadata.getName() + ".download");

            // A partial download gets the same layout as a finished one; only the action icon set
            // in onBindViewHolder tells them apart.
            if (localFile.exists() || downloadingFile.exists()) {
                return DOWNLOAD_FILE;
            } else {
                return FILE;
            }
        }
    }

    @Override
    public void onBindViewHolder(DropboxRowHolder holder, int positionToShow) {
        // sets the child view folder color
        int viewType = holder.getItemViewType();
        // holder.getItemViewType is the type the holder was created with. Folder colours are read
        // from Core on every bind, not cached.
        if (viewType == FOLDER) {
            holder.cardView.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
            holder.fileAction.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());
        }

        // sets the file name
        DropboxMetadata dropboxMetadata = filteredData.get(positionToShow);
        holder.fileName.setText(dropboxMetadata.getName());

        // sets the file size for file type
        if (viewType == FILE || viewType == DOWNLOAD_FILE) {
            holder.fileSize.setText(String.valueOf(dropboxMetadata.getSizeFormatted(context)));
        }

        // folders keep their default thumbnail
        if (!dropboxMetadata.isDir()) {
            // Cancelled and cleared before a new load so a result meant for an earlier entry in
            // this recycled holder cannot land here.
            picasso.cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
            holder.thumbnailBackground.setImageDrawable(null);
            String mimeType = String.valueOf(dropboxMetadata.getMimeType());
            // A file whose name gives no mime type reads as "null". Types other than image, video
            // or audio keep the layout's thumbnail.
            if (mimeType.contains("image")) {
                holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.photofilecategory));
                // The cast requires getMetadata to hold FileMetadata for any non-directory entry
                // with these mime types. The category drawable goes in the background view and the
                // loaded thumbnail in the foreground view.
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .into(holder.thumbnail);
            } else if (mimeType.contains("video")) {
                holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.videofilecategory));
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .into(holder.thumbnail);
            } else if (mimeType.contains("audio")) {
                holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
                picasso.load(FileThumbnailRequestHandler.buildPicassoUri((FileMetadata) dropboxMetadata.getMetadata()))
                        .into(holder.thumbnail);
            }
        }

        // set action icon if the file is downloaded or being downloaded
        File localFile = new File(Environment.getExternalStorageDirectory().getPath() + "/altetia/dropbox_" + dropboxMetadata.getName());
        // Checked again rather than reusing the view type, with the finished file winning: if both
        // dropbox_song.mp3 and dropbox_song.mp3.download exist, the downloaded icon shows. Rows
        // with neither file leave the action icon untouched.
        File downloadingFile = new File(Environment.getExternalStorageDirectory().getPath() + "/altetia/dropbox_" + dropboxMetadata.getName() + ".download");
        if (localFile.exists()) {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downloadedmediacategory));
            // Only downloaded rows switch the action background to the base colour. Downloading
            // rows get the layout's background back.
            holder.fileAction.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        } else if (downloadingFile.exists()) {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downloadingfilecloud));
            // Puts back the background captured in the holder's constructor; newDrawable gives
            // each view its own Drawable instance, and null means the layout had none.
            holder.fileAction.setBackground(holder.actionBackgroundState == null ? null : holder.actionBackgroundState.newDrawable());
        }
    }

    @Override
    public DropboxRowHolder onCreateViewHolder(ViewGroup parent, int type) {
        // type comes from getItemViewType, so it is one of the three constants; all three layouts
        // must hold the ids DropboxRowHolder looks up.
        View view = null;
        switch (type) {
            case FOLDER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cloud_folder_list, parent, false);
                break;
            case FILE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cloud_file_list, parent, false);
                break;
            case DOWNLOAD_FILE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_cloud_file_download_list, parent, false);
                break;
        }

        return new DropboxRowHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, View clickView, int position);
    }

    class DropboxRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout cardView;
        ImageView thumbnail;
        ImageView thumbnailBackground;
        TextView fileName;
        TextView fileSize;
        ImageView fileAction;
        /**
         * The action icon's background as inflated, kept so downloading rows can get it back after
         * a bind replaced it with a solid colour.
         */
        Drawable.ConstantState actionBackgroundState;

        DropboxRowHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.fragment_cloud_list_card_view);
            thumbnailBackground = view.findViewById(R.id.fragment_cloud_list_thumbnail_background);
            thumbnail = view.findViewById(R.id.fragment_cloud_list_thumbnail);
            fileName = view.findViewById(R.id.fragment_cloud_list_file_name);
            fileSize = view.findViewById(R.id.fragment_cloud_list_file_size);
            fileAction = view.findViewById(R.id.fragment_cloud_list_file_action);
            // Captured before any bind changes the background.
            actionBackgroundState = fileAction.getBackground() == null ? null : fileAction.getBackground().getConstantState();

            cardView.setOnClickListener(this);
            fileAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while adapter data is
                // being updated; the layout position, where the row is currently drawn, is used
                // then.
                int position = (getAdapterPosition() != -1) ? getAdapterPosition() : getLayoutPosition();
                itemClickListener.onItemClick(cardView, view, position);
            }
        }
    }
}
