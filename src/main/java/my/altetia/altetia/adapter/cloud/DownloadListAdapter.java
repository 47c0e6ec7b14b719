/*
 * Shows a RecyclerView list of cloud files from mixed sources, one row per
 * DownloadFileModel.CustomDownloadFile, with name, size, an action icon and a thumbnail.
 * onCreateViewHolder inflates one row layout, DriveRowHolder looks its views up once, and
 * onBindViewHolder fills them from the list entry at that position. Google Drive thumbnails load
 * through Picasso.get(), while Dropbox thumbnails go through a private Picasso carrying a
 * FileThumbnailRequestHandler on the Dropbox client held by Core. Taps on a row or its action icon
 * reach the listener given to SetOnItemClickListener.
 */
package my.altetia.altetia.adapter.cloud;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.cloud.DownloadFileModel;
import my.altetia.altetia.utils.DropboxV2.FileThumbnailRequestHandler;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DriveRowHolder> {

    Context context;
    OnItemClickListener itemClickListener;
    /**
     * Built once per adapter so Dropbox thumbnail URIs are served by FileThumbnailRequestHandler;
     * the Google Drive branch does not use it.
     */
    private final Picasso picassoDropbox;
    /**
     * Held by reference, so a caller editing this list must call a notify method on the adapter
     * for rows to change.
     */
    private List<DownloadFileModel.CustomDownloadFile> fileList;

    public DownloadListAdapter(Context context, List<DownloadFileModel.CustomDownloadFile> fileList) {
        this.context = context;
        this.fileList = fileList;

        // Takes the Dropbox client Core holds at construction; a client swapped in later is not
        // picked up by this adapter.
        picassoDropbox = new Picasso.Builder(context)
                .addRequestHandler(new FileThumbnailRequestHandler(Core.getInstance().getDataHolder().getDropboxClient()))
                .build();
    }

    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns the raw entry as Object, so callers cast it back to
     * DownloadFileModel.CustomDownloadFile; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public void onBindViewHolder(DriveRowHolder holder, int i) {
        // Holders are recycled, so each view touched here must be set on every bind, or the
        // previous file's content stays on screen.
        DownloadFileModel.CustomDownloadFile selectedFile = fileList.get(i);

        String fileType = selectedFile.getFileType();
        String fileSource = selectedFile.getFileSource();

        holder.fileName.setText(selectedFile.getFileName());

        // set action icon depending on whether the file is downloaded or not
        if (selectedFile.getIsDownloaded()) {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.prompt_yes));
        } else {
            holder.fileAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_button));
        }
        // Tints whichever icon was just chosen white, over the dark base colour read from Core on
        // each bind.
        holder.fileAction.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.White), PorterDuff.Mode.SRC_ATOP);
        holder.fileAction.setBackgroundColor(Core.getInstance().getDataHolder().getBaseColorDark());

        // set file size
        holder.fileSize.setText(String.valueOf(selectedFile.getFileSizeToShow()));

        // clear images left over from a previously bound file
        Picasso.get().cancelRequest(holder.thumbnail);
        // Both Picasso instances are cancelled because the holder may last have loaded from either
        // source; a late result would otherwise land on the rebound row.
        picassoDropbox.cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnailBackground.setImageDrawable(null);

        // Sources other than "google_drive" and "dropbox" start no load and leave both images
        // cleared; a null source or type throws here or in contains.
        if (fileSource.equals("google_drive")) {
            // Only audio files set the thumbnail background. Other types keep it cleared.
            if (fileType.contains("audio")) {
                holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
            }
            Picasso.get().load(selectedFile.getFileThumb())
                    .into(holder.thumbnail);
        } else if (fileSource.equals("dropbox")) {
            if (fileType.contains("audio")) {
                holder.thumbnailBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.musicfilecategory));
            }
            // Unlike the Google Drive branch, the thumbnail value is turned into a URI by
            // buildPicassoUriforDownload and loaded through picassoDropbox.
            picassoDropbox.load(FileThumbnailRequestHandler.buildPicassoUriforDownload(selectedFile.getFileThumb()))
                    .into(holder.thumbnail);
        }
    }

    @Override
    public DriveRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses fragment_cloud_file_list, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cloud_file_list, parent, false);
        return new DriveRowHolder(view);
    }

    public interface OnItemClickListener {
        /**
         * view is always the row's card, clickView is the view tapped (card or action icon), and
         * position is the adapter position at tap time.
         */
        void onItemClick(View view, View clickView, int position);
    }

    class DriveRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout cardView;
        ImageView thumbnail;
        ImageView thumbnailBackground;
        TextView fileName;
        TextView fileSize;
        ImageView fileAction;

        DriveRowHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.fragment_cloud_list_card_view);
            this.thumbnailBackground = view.findViewById(R.id.fragment_cloud_list_thumbnail_background);
            this.thumbnail = view.findViewById(R.id.fragment_cloud_list_thumbnail);
            this.fileName = view.findViewById(R.id.fragment_cloud_list_file_name);
            this.fileSize = view.findViewById(R.id.fragment_cloud_list_file_size);
            this.fileAction = view.findViewById(R.id.fragment_cloud_list_file_action);

            cardView.setOnClickListener(this);
            fileAction.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are dropped; since cardView is always passed first,
            // clickView is what tells the two tap targets apart.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(cardView, view, getAdapterPosition());
            }
        }
    }
}
