/*
 * Binds a list of order line items into chat link rows, filling one ChatLinkViewHolder from each
 * DetailOrderModel. The quantity, remarks, confirmed and cancelled labels, the currency prefix and
 * the cancelled colour are passed in once through the constructor and reused for every row. Each
 * bind either fills a text view and makes it visible or sets it to GONE, so a recycled holder does
 * not keep an earlier row's text. Posters are loaded through Picasso only when the context is a
 * ChatLinkActivity.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.ChatLinkActivity;
import my.altetia.altetia.model.DetailOrderModel;
import my.altetia.altetia.model.chat.ChatOrderItemDetails;
import my.altetia.altetia.utils.TextViewPlus;

public class ChatLinkAdapter extends RecyclerView.Adapter<ChatLinkViewHolder> {

    private List<DetailOrderModel> itemList = null;
    /**
     * The labels and the currency prefix are shared by every row and joined into the text as they
     * are, so a null label prints as the text null.
     */
    private String currencyCode = null;
    private String quantity = null;
    private String remarks  = null;
    private String confirmed = null;
    private String cancelled = null;
    /**
     * Colour int applied to the status text only in the cancelled branch (status 3).
     */
    private int statusColor ;
    private Context mContext = null;

    public ChatLinkAdapter(List<DetailOrderModel> itemList, String currencyCode, String quantity, String remarks, String confirmed, String cancelled, int statusColor, Context mContext) {
        this.itemList = itemList;
        this.currencyCode = currencyCode;
        this.quantity = quantity;
        this.remarks = remarks;
        this.confirmed = confirmed;
        this.cancelled = cancelled;
        this.statusColor = statusColor;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        // A null list is replaced here with an empty one, so the adapter reports zero rows and
        // later calls use that same empty list.
        if (itemList==null){
            itemList = new ArrayList<>();
        }
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatLinkViewHolder ChatLinkViewHolder, int position) {
        DetailOrderModel orderModel = itemList.get(position);
        // Posters are loaded only for a ChatLinkActivity context; for any other context this bind
        // leaves the image view as it was.
        if(mContext instanceof ChatLinkActivity){
            try{
                Picasso.get().load(orderModel.getItem_poster()).fit().into(ChatLinkViewHolder.im);
            }catch (Exception e){
                // If starting the load throws, any pending request for this view is cancelled and
                // its drawable cleared, so the row shows no picture rather than a stale one.
                Picasso.get().cancelRequest(ChatLinkViewHolder.im);
                ChatLinkViewHolder.im.setImageDrawable(null);
            }
        }

        // Only a null name hides the view; an empty string keeps it visible with no text.
        if(orderModel.getItem_name()!=null){
            ChatLinkViewHolder.tv_name.setVisibility(View.VISIBLE);
            ChatLinkViewHolder.tv_name.setText(orderModel.getItem_name());
            ChatLinkViewHolder.tv_name.setPadding(0,0,0,0);
            ChatLinkViewHolder.tv_name.setIncludeFontPadding(false);
        }else{
            ChatLinkViewHolder.tv_name.setVisibility(View.GONE);
        }

        if(orderModel.getItem_price()!=null && !orderModel.getItem_price().isEmpty()){
            ChatLinkViewHolder.tv_price.setVisibility(View.VISIBLE);
            // The currency prefix is joined without a space, so "$" and "12.50" give "$12.50".
            ChatLinkViewHolder.tv_price.setText(currencyCode + orderModel.getItem_price());
            ChatLinkViewHolder.tv_price.setPadding(0,0,0,0);
            ChatLinkViewHolder.tv_price.setIncludeFontPadding(false);
        }else{
            ChatLinkViewHolder.tv_price.setVisibility(View.GONE);
        }

        // Quantity is always shown; with the label "Qty" and an item quantity of 2 the text reads
        // "Qty : 2".
        ChatLinkViewHolder.tv_quantity.setText(quantity +" : "+ orderModel.getItem_quantity());
        ChatLinkViewHolder.tv_quantity.setPadding(0,0,0,0);
        ChatLinkViewHolder.tv_quantity.setIncludeFontPadding(false);

        List<ChatOrderItemDetails> item_details = orderModel.getItem_details();
        if(item_details!=null && item_details.size()>0){
            StringBuilder option_details = new StringBuilder();
            // Option names are joined by newlines with none after the last, so ["Large", "No ice"]
            // becomes "Large\nNo ice"; a null or empty list hides the view instead.
            for (int i = 0; i < item_details.size(); i++) {
                option_details.append(item_details.get(i).getName());
                if(i < item_details.size() - 1)option_details.append("\n");
            }
            ChatLinkViewHolder.tv_details.setVisibility(View.VISIBLE);
            ChatLinkViewHolder.tv_details.setText(option_details.toString());
            ChatLinkViewHolder.tv_details.setPadding(0,0,0,0);
            ChatLinkViewHolder.tv_details.setIncludeFontPadding(false);
        }else{
            ChatLinkViewHolder.tv_details.setVisibility(View.GONE);
        }

        // The label and the remark are shown or hidden together, and only when the remark is
        // non-empty; with remarks "Remarks" the label reads "*Remarks : ".
        if(orderModel.getItem_order_remark()!=null && !orderModel.getItem_order_remark().isEmpty()){
            ChatLinkViewHolder.tv_remark_lbl.setVisibility(View.VISIBLE);
            ChatLinkViewHolder.tv_remark.setVisibility(View.VISIBLE);
            ChatLinkViewHolder.tv_remark_lbl.setText("*"+ remarks +" : ");
            ChatLinkViewHolder.tv_remark_lbl.setPadding(0,0,0,0);
            ChatLinkViewHolder.tv_remark_lbl.setIncludeFontPadding(false);

            ChatLinkViewHolder.tv_remark.setText(orderModel.getItem_order_remark());
            ChatLinkViewHolder.tv_remark.postHyperLink(ChatLinkViewHolder.tv_remark);
            ChatLinkViewHolder.tv_remark.setPadding(0,0,0,0);
            ChatLinkViewHolder.tv_remark.setIncludeFontPadding(false);
        }else{
            ChatLinkViewHolder.tv_remark_lbl.setVisibility(View.GONE);
            ChatLinkViewHolder.tv_remark.setVisibility(View.GONE);
        }
        // 1 = confirmed, 3 = cancelled, anything else hides the status
        ChatLinkViewHolder.tv_status.setVisibility(View.VISIBLE);
        switch (orderModel.getItem_order_status()){
            case 1:
                ChatLinkViewHolder.tv_status.setText(confirmed);
                ChatLinkViewHolder.tv_status.setPadding(0,0,0,0);
                ChatLinkViewHolder.tv_status.setIncludeFontPadding(false);
                break;
            case 3:
                ChatLinkViewHolder.tv_status.setText(cancelled);
                ChatLinkViewHolder.tv_status.setTextColor(statusColor);
                ChatLinkViewHolder.tv_status.setPadding(0,0,0,0);
                ChatLinkViewHolder.tv_status.setIncludeFontPadding(false);
                break;
            default:
                ChatLinkViewHolder.tv_status.setVisibility(View.GONE);
                break;
        }
    }

    @NonNull
    @Override
    public ChatLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated against the parent for layout params but not attached, since RecyclerView adds
        // the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_link_item_view, parent, false);
        return new ChatLinkViewHolder(v);
    }
}
