/*
 * Shows image attachments as a gallery, loading each from its Uri with Picasso and showing a
 * selection mark on attachments flagged as selected. Stable ids come from each attachment's own
 * id, so the list must not contain two attachments with the same id. Card clicks are passed back
 * by position through the GalleryCallbackListener registered with setListener. After the first
 * successful load, the decoded bitmap is stored on the attachment.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.model.ImageAttachment;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private List<ImageAttachment> imageAttachmentList;
    private Context context;
    /**
     * Stays null until setListener is called; a card click before that throws a
     * NullPointerException.
     */
    GalleryCallbackListener listener;

    public GalleryAdapter(Context context, List<ImageAttachment> imageAttachmentList) {
        this.imageAttachmentList = imageAttachmentList;
        this.context = context;
        setHasStableIds(true);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgItem;
        ImageView imgSelected;
        CardView background;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.card_view_background);
            imgItem = itemView.findViewById(R.id.img_item);
            imgSelected = itemView.findViewById(R.id.img_selected);
        }
    }

    @Override
    public int getItemCount() {
        return imageAttachmentList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type, so a holder is only
        // reused for the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return imageAttachmentList.get(position).getId();
    }

    public void setListener(GalleryCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ViewHolder holder, int position) {

        final ImageAttachment imgAttachment = imageAttachmentList.get(position);
        holder.imgItem.setVisibility(View.VISIBLE);
        Uri uri = imgAttachment.getUri();

        Picasso.get().load(uri).fit().centerInside().noFade().into(holder.imgItem, new Callback() {
            @Override
            public void onSuccess() {
                // Only the first successful load stores a bitmap; later binds leave the one
                // already on the attachment in place.
                if(imgAttachment.getBitmap()==null) {
                    Bitmap bitmap = ((BitmapDrawable) holder.imgItem.getDrawable()).getBitmap();
                    imgAttachment.setBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
        // Both branches set visibility, so rebinding after the selected flag changes shows or
        // hides the mark to match.
        if (imgAttachment.isSelected()) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        }else{
            holder.imgSelected.setVisibility(View.GONE);
        }

        // The position is captured at bind time, so the listener receives the index this row had
        // when it was last bound.
        holder.background.setOnClickListener(v -> listener.onImageSelected(position));
    }

    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);

        return new ViewHolder(v);
    }

    public interface GalleryCallbackListener {

        void onImageSelected(int pos);
    }

}
