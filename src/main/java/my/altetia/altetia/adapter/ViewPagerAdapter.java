/*
 * Supplies the pages of an image pager in one of two modes, chosen by the constructor. Attachment
 * mode pages through ImageAttachment URIs, and view-only mode pages through chat messages whose
 * content is the image address. Both modes load through Picasso, scaled to fit inside 1280x720,
 * into a card with zero margin. In attachment mode each page shows an "n/total" indicator when
 * there is more than one image. Its remove button is made visible from the load callback, the
 * loaded bitmap is cached on the attachment, and tapping the button asks the hosting
 * DisplayPhotoActivity to drop that position. setLandscape rebinds every page so attachment pages
 * switch between fit-center and center-crop.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.ChatAppMsgDTO;
import my.altetia.altetia.activity.chat.DisplayPhotoActivity;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.utils.Utils;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder>
{
    private Context context;
    private List<ImageAttachment> imgAttachmentList;
    /**
     * Only one of the two lists is set, depending on the constructor, and the other stays null.
     * The second constructor must therefore be given viewOnly true, because with false every
     * method reads the null attachment list.
     */
    private List<ChatAppMsgDTO> chatImgList;
    private boolean isLandscape;
    private final int px;
    /**
     * Chooses both the list and the bind branch; it defaults to false, so the first constructor
     * gives attachment mode.
     */
    private boolean viewOnly = false;

    public ViewPagerAdapter(Context context, List<ImageAttachment> imgAttachmentList, boolean isLandscape)
    {
        this.context = context;
        this.imgAttachmentList = imgAttachmentList;
        this.isLandscape = isLandscape;
        px = Utils.dpToPx(context, 5);
    }

    public ViewPagerAdapter(Context context, List<ChatAppMsgDTO> chatImgList, boolean isLandscape, boolean viewOnly)
    {
        this.context = context;
        this.chatImgList = chatImgList;
        this.isLandscape = isLandscape;
        this.viewOnly = viewOnly;
        px = Utils.dpToPx(context, 5);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private CardView cardView;
        private ImageView imgAttached;
        private TextView txtIndicator;
        private ImageView imgUnselect;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.img_layout);
            imgAttached = itemView.findViewById(R.id.img_attached);
            txtIndicator = itemView.findViewById(R.id.txt_indicator);
            imgUnselect = itemView.findViewById(R.id.img_unselect);
        }
    }

    @Override
    public int getItemCount()
    {
        // The count comes from whichever list the mode uses; for example, three chat images in
        // view-only mode give three pages.
        if (viewOnly)
        {
            return chatImgList.size();
        }
        return imgAttachmentList.size();
    }

    /**
     * Replaces the card's layout params with full width, wrap-content height and the same margin
     * on all four sides. The same pixel value is used as the corner radius, so passing 0 gives a
     * square, edge-to-edge card.
     */
    private void setCardViewlayoutMargin(CardView frameLayout, int px)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(px, px, px, px);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setRadius(px);
    }

    /**
     * Sets the scale type and sets both the minimum and maximum height to the given value, which
     * every caller here passes as the display height.
     */
    private void setImgViewScaleType(ImageView imageView, ImageView.ScaleType scaleType, int height)
    {
        imageView.setScaleType(scaleType);
        imageView.setMaxHeight(height);
        imageView.setMinimumHeight(height);
    }


    public void setLandscape(boolean landscape)
    {
        // Rebinds every page through notifyDataSetChanged so the new flag is applied; only
        // attachment pages look different afterwards, since both view-only branches bind the same
        // way.
        isLandscape = landscape;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pager_item, parent, false);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        if (viewOnly)
        {
            ChatAppMsgDTO chatMsg = chatImgList.get(position);
            // View-only pages hide the indicator and the remove button, so the set of images
            // cannot be changed from this pager.
            holder.txtIndicator.setVisibility(View.GONE);
            holder.imgUnselect.setVisibility(View.GONE);
            if (isLandscape)
            {
                setCardViewlayoutMargin(holder.cardView, 0);
            }
            else
            {
                setCardViewlayoutMargin(holder.cardView, 0);
            }
            setImgViewScaleType(holder.imgAttached, ImageView.ScaleType.FIT_CENTER, Utils.getDisplayHeight(context));
            setupPicasso(holder.imgAttached, chatMsg.getMsgContent());
        }
        else
        {
            // For a single image the indicator is hidden, so no "1/1" is shown.
            ImageAttachment attachment = imgAttachmentList.get(position);
            if (imgAttachmentList.size() > 1)
            {
                holder.txtIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.txtIndicator.setVisibility(View.GONE);
            }
            if (isLandscape)
            {
                setCardViewlayoutMargin(holder.cardView, 0);
                setImgViewScaleType(holder.imgAttached, ImageView.ScaleType.FIT_CENTER, Utils.getDisplayHeight(context));
            }
            else
            {
                setCardViewlayoutMargin(holder.cardView, 0);
                // In portrait the image is cropped to fill the page, while landscape fits the
                // whole image; both use the full display height.
                setImgViewScaleType(holder.imgAttached, ImageView.ScaleType.CENTER_CROP, Utils.getDisplayHeight(context));
            }
            Uri uri = attachment.getUri();
            setupPicasso(holder.imgAttached, holder.imgUnselect, attachment, uri);
            // The indicator is 1-based: position 0 of three images reads "1/3".
            String indText = (position + 1) + "/" + imgAttachmentList.size();
            holder.txtIndicator.setText(indText);

            // Removal is delegated to the host by the position captured at bind time, so the
            // context must be a DisplayPhotoActivity.
            holder.imgUnselect.setOnClickListener((view) -> {
                ((DisplayPhotoActivity) context).removeUnselectImg(position);
            });
        }
    }

    /**
     * centerInside keeps the aspect ratio inside 1280x720. For example, a 4000x3000 image uses the
     * smaller factor, min(0.32, 0.24) = 0.24, and becomes 960x720. On success the remove button is
     * shown, and the image view's bitmap is stored on the attachment only if it has none yet. That
     * cast requires the drawable Picasso set to be a BitmapDrawable. onError does nothing, so a
     * failed load neither shows the button nor stores a bitmap.
     */
    private void setupPicasso(ImageView imageView, ImageView imgUnselect, ImageAttachment imgAttachment, Uri uri)
    {
        Picasso.get().load(uri)
                .resize(1280, 720)
                .centerInside()
                .into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        imgUnselect.setVisibility(View.VISIBLE);
                        if (imgAttachment.getBitmap() == null)
                        {
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            imgAttachment.setBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onError(Exception e)
                    {

                    }
                });
    }

    /**
     * The view-only variant loads from an address string with the same 1280x720 fit and ignores
     * both outcomes.
     */
    private void setupPicasso(ImageView imageView, String imgUrl)
    {
        Picasso.get().load(imgUrl)
                .resize(1280, 720)
                .centerInside()
                .into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                    }

                    @Override
                    public void onError(Exception e)
                    {

                    }
                });
    }
}
