/*
 * Caches each view of one chat row, looked up once by id in the inflated item layout, so
 * ChatAppMsgAdapter can set text, visibility and listeners without searching the view tree on each
 * bind. The fields are package-private, written only in the constructor and read directly by the
 * adapter. Both translation prompts get their underline here, once per holder.
 */
package my.altetia.altetia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import my.altetia.altetia.R;
import my.altetia.altetia.utils.TextViewPlus;

class ChatAppMsgViewHolder extends RecyclerView.ViewHolder {
    /**
     * Date header above the message, and the bubble that carries chat type 24 rows.
     */
    TextViewPlus topDateTextView, dateStyleBubble;
    /**
     * Received (left) and sent (right) containers; the adapter shows at most one of them per row.
     */
    RelativeLayout leftMsgLayout, rightMsgLayout;
    LinearLayout chatRightMsgBoxLy, leftDetailLayout, rightDetailLayout, leftReviewBottomLayout2;
    TextViewPlus leftMsgTextView, rightMsgTextView, leftHotelTextView, rightRoomTextView, leftTimeTextView,
            rightTimeTextView, leftSeeTranslationTextView, leftAutoTranslatedMsgTextView, rightSeeTranslationTextView,
            rightAutoTranslatedMsgTextView;
    View dividerLeft, dividerRight;
    /**
     * Social and review icons on the received side, and the delivery status icon on the sent side.
     */
    ImageView imgFacebook,imgTripAdvisor,imgReviewFb,imgReviewTripAdvisor, imgChatStatus;

    /**
     * Attachment image for sent chat type 25 rows.
     */
    ImageView rightChatImg;

    /**
     * Each id must exist in the item layout: a missing view leaves its field null, and the
     * underline calls below would then throw NullPointerException.
     */
    ChatAppMsgViewHolder(View itemView) {
        super(itemView);
        topDateTextView = itemView.findViewById(R.id.chat_top_date);
        dateStyleBubble = itemView.findViewById(R.id.date_style_bubble);
        leftMsgLayout = itemView.findViewById(R.id.chat_left_msg_layout);
        rightMsgLayout = itemView.findViewById(R.id.chat_right_msg_layout);
        chatRightMsgBoxLy = itemView.findViewById(R.id.chat_right_msg_box_ly);
        leftDetailLayout = itemView.findViewById(R.id.left_detail_layout);
        rightDetailLayout = itemView.findViewById(R.id.right_detail_layout);
        leftReviewBottomLayout2 = itemView.findViewById(R.id.left_review_bottom_ly_2);
        leftMsgTextView = itemView.findViewById(R.id.chat_left_msg_text_view);
        rightMsgTextView = itemView.findViewById(R.id.chat_right_msg_text_view);
        leftHotelTextView = itemView.findViewById(R.id.chat_left_hotel);
        rightRoomTextView = itemView.findViewById(R.id.chat_right_room);
        leftTimeTextView = itemView.findViewById(R.id.chat_left_time);
        rightTimeTextView = itemView.findViewById(R.id.chat_right_time);
        leftSeeTranslationTextView = itemView.findViewById(R.id.chat_see_translation);
        leftAutoTranslatedMsgTextView = itemView.findViewById(R.id.chat_left_autotranslated_msg_text_view);
        rightSeeTranslationTextView = itemView.findViewById(R.id.chat_right_see_translation);
        rightAutoTranslatedMsgTextView = itemView.findViewById(R.id.chat_right_autotranslated_msg_text_view);
        dividerLeft = itemView.findViewById(R.id.divider_left);
        dividerRight = itemView.findViewById(R.id.divider_right);
        imgFacebook = itemView.findViewById(R.id.img_facebook);
        imgTripAdvisor = itemView.findViewById(R.id.img_tripadvisor);
        imgReviewFb = itemView.findViewById(R.id.img_review_fb);
        imgReviewTripAdvisor = itemView.findViewById(R.id.img_review_tripadvisor);
        imgChatStatus = itemView.findViewById(R.id.img_chat_status);
        rightChatImg = itemView.findViewById(R.id.right_chat_img);

        // The underline is a Paint flag, so it covers the whole text whatever the adapter sets
        // later.
        leftSeeTranslationTextView.getPaint().setUnderlineText(true);
        rightSeeTranslationTextView.getPaint().setUnderlineText(true);
    }
}
