/*
 * Holds the views of one chat link row, looked up once by id from the inflated item layout so
 * ChatLinkAdapter can fill them on every bind without searching the view tree again.
 */
package my.altetia.altetia.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.TextViewPlus;

class ChatLinkViewHolder extends RecyclerView.ViewHolder {
    public ImageView im = null;
    public TextViewPlus tv_name = null;
    public TextViewPlus tv_price = null;
    public TextViewPlus tv_quantity = null;
    public TextViewPlus tv_details = null;
    public TextViewPlus tv_remark = null;
    public TextViewPlus tv_remark_lbl = null;
    public TextViewPlus tv_status = null;

    ChatLinkViewHolder(View v) {
        super(v);
        if (v != null) {
                // Each id is looked up in the row view; an id missing from the layout leaves that
                // field null, and the first bind that touches it throws.
                im = v.findViewById(R.id.chat_link_detail_backImage);
                tv_name = v.findViewById(R.id.chat_link__detail_name);
                tv_price = v.findViewById(R.id.chat_link__detail_price);
                tv_quantity = v.findViewById(R.id.chat_link__detail_quantity);
                tv_details = v.findViewById(R.id.chat_link__detail_details);
                tv_remark = v.findViewById(R.id.chat_link__detail_remark);
                tv_remark_lbl = v.findViewById(R.id.chat_link__detail_remark_label);
                tv_status = v.findViewById(R.id.chat_link__detail_status);
        }
    }
}
