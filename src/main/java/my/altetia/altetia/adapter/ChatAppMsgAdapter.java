/*
 * Binds a list of chat message records to RecyclerView rows, choosing per row between a date
 * bubble, a left-side received message and a right-side sent message. Received and sent text goes
 * through processMsg, which strips ( ) and < > markers and turns the text they enclose into bold
 * or clickable spans, and a translated copy may be shown beneath it. Taps on links, translation
 * prompts, social icons and attached images are passed to the hosting ChatActivity or
 * TouriezChatActivity held as the context. The fromTour flag, fixed at construction, picks the
 * label source, some colors and backgrounds, and which activity a translation request goes to.
 */
package my.altetia.altetia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.ChatActivity;
import my.altetia.altetia.activity.chat.ChatAppMsgDTO;
import my.altetia.altetia.activity.chat.TouriezChatActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatLinkPaserLoop;
import my.altetia.altetia.utils.ChatItemUtils;
import my.altetia.altetia.utils.TextViewPlus;

public class ChatAppMsgAdapter extends RecyclerView.Adapter<ChatAppMsgViewHolder> {
    /**
     * Holds the caller's list reference as given; getItemCount swaps a null for an empty list so
     * getItemId and onBindViewHolder can index it.
     */
    private List<ChatAppMsgDTO> msgDtoList = null;
    /**
     * Marker characters scanned by processMsg: parentheses enclose link text for chat types above
     * 1, and angle brackets enclose bold text.
     */
    private char startParen = '(';
    private char closeParen = ')';
    private char startLess = '<';
    private char closeGreater = '>';
    private Context mContext;
    /**
     * Passed unchanged to ChatItemUtils.processDate on every bind.
     */
    private String today;

    /**
     * Fetched once in the constructor and handed to setUnderlineLink on each bind of a received or
     * sent row.
     */
    TimeLineApiModel.LangModel labels;
    /**
     * Read only in onBindViewHolder, so a change shows on rows only as they are next bound.
     */
    private boolean isTranslationSubscription;

    /**
     * Chooses the label source, the left translation prompt's color, the right bubble background
     * and the activity type processTranslation casts the context to.
     */
    private boolean fromTour;

    /**
     * On the fromTour path the true arguments to getInstance and getLabels are used; otherwise the
     * no-argument forms are.
     */
    public ChatAppMsgAdapter(List<ChatAppMsgDTO> msgDtoList, String today, boolean fromTour, Context mContext) {
        this.msgDtoList = msgDtoList;
        this.mContext = mContext;
        this.today = today;
        this.fromTour = fromTour;
        if (fromTour) {
            this.labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
        } else {
            this.labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        }
        // Ids come from getItemId, so message ids must be unique within the list for RecyclerView
        // to match rows across updates.
        setHasStableIds(true);
    }

    /**
     * Each position gets its own view type, so a pooled holder is only reused for a row at the
     * same position; onCreateViewHolder ignores the type and always inflates one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Renders one message into tv. Chat types 0, 12 and 14 to 17 are shown verbatim; every other
     * type gets literal backslash-n sequences turned into line breaks and its marker pairs turned
     * into spans. msgType must be an integer string, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void processMsg(@NonNull final TextViewPlus tv, String msg, String msgType, final String msgLinkUrl) {
        int chatType = Integer.parseInt(msgType);
        if (chatType == 0 || chatType == 12 || (chatType >= 14 && chatType <= 17)) {
            tv.setText(msg);
        } else {
            String strMessage = msg.replace("\\n", "\n");
            final List<ChatLinkPaserLoop> objListPaser = new ArrayList<>();

            // First occurrence of each marker, or -1 when absent.
            int nextIndexOfOpenBracket = strMessage.indexOf(startParen);
            int nextIndexOfCloseBracket = strMessage.indexOf(closeParen);
            int nextIndexOfOpenGreater = strMessage.indexOf(startLess);
            int nextIndexOfCloseGreater = strMessage.indexOf(closeGreater);

            boolean isBold = false;
            // When both kinds of opener exist the earlier one wins; picking an angle bracket also
            // switches the close index to the first '>' and marks the pair bold.
            if (nextIndexOfOpenBracket >= 0 && nextIndexOfOpenGreater >= 0) {
                if (nextIndexOfOpenGreater < nextIndexOfOpenBracket) {
                    nextIndexOfOpenBracket = nextIndexOfOpenGreater;
                    nextIndexOfCloseBracket = nextIndexOfCloseGreater;
                    isBold = true;
                }
            } else if (nextIndexOfOpenGreater >= 0) {
                nextIndexOfOpenBracket = nextIndexOfOpenGreater;
                nextIndexOfCloseBracket = nextIndexOfCloseGreater;
                isBold = true;
            }

            // i counts pairs already recorded and is used to shift each stored index to its place
            // in the text after markers are removed.
            int i = 0;
            // A close marker must come after its opener to enclose anything, so the loop needs it
            // above the opener. Each pass records one pair and looks for the next opener after the previous one.
            while (nextIndexOfOpenBracket >= 0 && nextIndexOfCloseBracket > nextIndexOfOpenBracket) {

                // Each earlier pair removed two characters before this opener, and the closer also
                // loses its own opener. For "a(b)c<d>": pair 0 stores 1 and 3-2=1, pair 1 stores
                // 5-2=3 and 7-4=3; stripped "abcd" has b at 1 and d at 3.
                objListPaser.add(new ChatLinkPaserLoop(isBold, nextIndexOfOpenBracket - (i * 2)));
                objListPaser.add(new ChatLinkPaserLoop(isBold, nextIndexOfCloseBracket - ((i * 2 + 2))));

                // The next searches start one past the current opener and closer, so the same
                // marker is not matched again.
                int nextIndexOfOpenBracketTemp = nextIndexOfOpenBracket + 1;
                int nextIndexOfCloseBracketTemp = nextIndexOfCloseBracket + 1;

                nextIndexOfOpenBracket = strMessage.indexOf(startParen, nextIndexOfOpenBracketTemp);
                nextIndexOfCloseBracket = strMessage.indexOf(closeParen, nextIndexOfCloseBracketTemp);

                nextIndexOfOpenGreater = strMessage.indexOf(startLess, nextIndexOfOpenBracketTemp);
                nextIndexOfCloseGreater = strMessage.indexOf(closeGreater, nextIndexOfCloseBracketTemp);

                // Same opener choice as before the loop, repeated for the next candidate pair.
                isBold = false;
                if (nextIndexOfOpenBracket >= 0 && nextIndexOfOpenGreater >= 0) {
                    if (nextIndexOfOpenGreater < nextIndexOfOpenBracket) {
                        nextIndexOfOpenBracket = nextIndexOfOpenGreater;
                        nextIndexOfCloseBracket = nextIndexOfCloseGreater;
                        isBold = true;
                    }
                } else if (nextIndexOfOpenGreater >= 0) {
                    nextIndexOfOpenBracket = nextIndexOfOpenGreater;
                    nextIndexOfCloseBracket = nextIndexOfCloseGreater;
                    isBold = true;
                }

                i++;
            }

            // Entries are added as opener and closer together, so two or more means at least one
            // pair was found.
            if (objListPaser.size() >= 2) {
                strMessage = strMessage.replace("(", "").replace(")", "").replace("<", "").replace(">", "");
                // Above type 1, parenthesis pairs become clickable and angle pairs bold; in the
                // else branch every pair is bold whatever its marker.
                if (chatType > 1) {
                    SpannableString spannableString = new SpannableString(strMessage);
                    for (int j = 0; j < objListPaser.size(); j = j + 2) {
                        if (objListPaser.get(j).isBold()) {
                            // The stored closer points at the last enclosed character and span
                            // ends are exclusive, so one is added: in "abcd" a pair stored as 1
                            // and 1 spans 1 to 2 and covers "b".
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), objListPaser.get(j).getIndex(), objListPaser.get(j + 1).getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public synchronized void onClick(@NonNull View view) {
                                    if (mContext instanceof ChatActivity) {
                                        ((ChatActivity) mContext).callChatLinkAsync(msgLinkUrl, msgType);
                                    } else if (mContext instanceof TouriezChatActivity) {
                                        ((TouriezChatActivity) mContext).callChatLinkAsync(msgLinkUrl);
                                    }
                                }
                            };
                            spannableString.setSpan(clickableSpan, objListPaser.get(j).getIndex(), objListPaser.get(j + 1).getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    tv.setText(spannableString);
                    // LinkMovementMethod is what delivers taps to the ClickableSpans.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The view stays non-focusable for 500 ms after binding, then a Handler on the
                    // current thread's looper makes it focusable again.
                    tv.setFocusable(false);
                    // Re-enable focus after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tv.setFocusable(true);
                        }
                    }, 500);
                } else {
                    SpannableString spannableString = new SpannableString(strMessage);
                    for (int k = 0; k < objListPaser.size(); k = k + 2) {
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), objListPaser.get(k).getIndex(), objListPaser.get(k + 1).getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv.setText(spannableString);
                }
            } else {
                // No complete pair: the text is shown with line breaks converted and any markers
                // left in place.
                tv.setText(strMessage);
            }
        }
    }

    /**
     * Asks the hosting activity to translate text for row pos via urt; a null or empty urt does
     * nothing. The context must be a TouriezChatActivity when fromTour is set and a ChatActivity
     * otherwise, or the cast throws ClassCastException.
     */
    private void processTranslation(int pos, String urt, String text) {
        if (urt == null || urt.equals("")) {
            return;
        }
        if (this.fromTour) {
            ((TouriezChatActivity) mContext).translateMsg(pos, urt, text);
        } else {
            ((ChatActivity) mContext).translateMsg(pos, urt, text);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 and later calls have a list
        // to index.
        if (msgDtoList == null) {
            msgDtoList = new ArrayList<>();
            return msgDtoList.size();
        } else {
            return msgDtoList.size();
        }
    }

    /**
     * Stable id for the row, matching setHasStableIds in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return msgDtoList.get(position).getMsgId();
    }

    public void setTranslationSubscription(boolean isTranslationSubscription) {
        this.isTranslationSubscription = isTranslationSubscription;
    }

    /**
     * Chat type "24" shows only the date bubble, MSG_TYPE_RECEIVED fills the left layout and
     * MSG_TYPE_SENT the right one; any other message type keeps the visibilities the holder
     * already had. The click listeners after the branches are attached on every bind, whatever the
     * row kind.
     */
    @Override
    public void onBindViewHolder(@NonNull final ChatAppMsgViewHolder holder, final int position) {
        final ChatAppMsgDTO msgDto = msgDtoList.get(position);
        String msgType = msgDto.getMsgType();
        if (!"".equals(msgDto.getMsgChatType()) && msgDto.getMsgChatType().equals("24")) {
            holder.dateStyleBubble.setText(msgDto.getMsgContent());
            holder.dateStyleBubble.setVisibility(View.VISIBLE);

            // The top date is compared with the previous row's day; the first row has none, so
            // null and true are passed.
            if (position != 0) {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        msgDtoList.get(position - 1).getMsgDay(),
                        false,
                        today);
            } else {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        null,
                        true,
                        today);
            }

            // Date rows hide both message layouts and every translation view.
            holder.leftAutoTranslatedMsgTextView.setVisibility(View.GONE);
            holder.dividerLeft.setVisibility(View.GONE);
            holder.leftSeeTranslationTextView.setVisibility(View.GONE);
            holder.rightAutoTranslatedMsgTextView.setVisibility(View.GONE);
            holder.dividerRight.setVisibility(View.GONE);
            holder.rightSeeTranslationTextView.setVisibility(View.GONE);
            holder.rightMsgLayout.setVisibility(View.GONE);
            holder.leftMsgLayout.setVisibility(View.GONE);
        } else if ("MSG_TYPE_RECEIVED".equals(msgType)) {
            holder.dateStyleBubble.setText(null);
            holder.dateStyleBubble.setVisibility(View.GONE);

            if (fromTour) {
                holder.leftSeeTranslationTextView.setTextColor(mContext.getResources().getColor(R.color.tourizeColor));
            } else {
                holder.leftSeeTranslationTextView.setTextColor(mContext.getResources().getColor(R.color.altetiaColor));
            }

            //Set up Media Social
            ChatItemUtils.setUpMediaSocial(msgDto, holder.imgFacebook, holder.imgTripAdvisor, holder.leftReviewBottomLayout2, holder.imgReviewFb, holder.imgReviewTripAdvisor);

            // Translated text, divider and prompt appear only when the languages differ, a
            // translation subscription is set and live chat is enabled in the hotel model.
            if(!msgDto.isSameLanguage() && isTranslationSubscription && Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()){
                holder.leftAutoTranslatedMsgTextView.setVisibility(View.VISIBLE);
                holder.dividerLeft.setVisibility(View.VISIBLE);
                holder.leftSeeTranslationTextView.setVisibility(View.VISIBLE);
            }else {
                holder.leftAutoTranslatedMsgTextView.setVisibility(View.GONE);
                holder.dividerLeft.setVisibility(View.GONE);
                holder.leftSeeTranslationTextView.setVisibility(View.GONE);
            }

            // An empty translation hides the translated text and divider but leaves the prompt as
            // set above.
            if(msgDto.getMsgContentTranslated().equals("")){
                holder.leftAutoTranslatedMsgTextView.setVisibility(View.GONE);
                holder.dividerLeft.setVisibility(View.GONE);
            }

            ChatItemUtils.setUnderlineLink(mContext, labels, fromTour, msgDto.getMsgTranslationUrl(), holder.leftSeeTranslationTextView, R.color.chatGrayTimeLeft);

            if (position != 0) {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        msgDtoList.get(position - 1).getMsgDay(),
                        false,
                        today);

            } else {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        null,
                        true,
                        today);
            }

            holder.leftHotelTextView.setPadding(0, 0, 0, 0);
            holder.leftHotelTextView.setIncludeFontPadding(false);

            holder.leftHotelTextView.setText(msgDto.getMsgSender());
            holder.leftTimeTextView.setText(msgDto.getMsgTime());

            // The original and the translated text both go through processMsg with the same chat
            // type and link URL.
            processMsg(holder.leftMsgTextView, msgDto.getMsgContent(), msgDto.getMsgChatType(), msgDto.getMsgUrl());
            processMsg(holder.leftAutoTranslatedMsgTextView, msgDto.getMsgContentTranslated(), msgDto.getMsgChatType(), msgDto.getMsgUrl());

            ChatItemUtils.setupLeftChatLayoutParameter(holder.leftHotelTextView, holder.leftMsgTextView, holder.leftDetailLayout,
                    holder.leftTimeTextView, holder.leftAutoTranslatedMsgTextView);

            holder.leftMsgLayout.setVisibility(View.VISIBLE);
            holder.rightMsgLayout.setVisibility(View.GONE);
        } else if ("MSG_TYPE_SENT".equals(msgType)) {
            holder.dateStyleBubble.setText(null);
            holder.dateStyleBubble.setVisibility(View.GONE);

            // Sent rows skip the live-chat check and also hide translation for the user's own
            // messages.
            if(!msgDto.isOwnChat() && !msgDto.isSameLanguage() && isTranslationSubscription){
                holder.rightAutoTranslatedMsgTextView.setVisibility(View.VISIBLE);
                holder.dividerRight.setVisibility(View.VISIBLE);
                holder.rightSeeTranslationTextView.setVisibility(View.VISIBLE);
            }else {
                holder.rightAutoTranslatedMsgTextView.setVisibility(View.GONE);
                holder.dividerRight.setVisibility(View.GONE);
                holder.rightSeeTranslationTextView.setVisibility(View.GONE);
            }

            // A null translation is left alone; an empty one hides the translated text and
            // divider.
            if(msgDto.getMsgContentTranslated() != null && msgDto.getMsgContentTranslated().equals("")){
                holder.rightAutoTranslatedMsgTextView.setVisibility(View.GONE);
                holder.dividerRight.setVisibility(View.GONE);
            }

            ChatItemUtils.setUnderlineLink(mContext, labels, fromTour, msgDto.getMsgTranslationUrl(), holder.rightSeeTranslationTextView, R.color.chatGrayUserRight);

            if (position != 0) {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        msgDtoList.get(position - 1).getMsgDay(),
                        false,
                        today);

            } else {
                ChatItemUtils.processDate(holder.topDateTextView,
                        msgDto.getMsgDay(),
                        null,
                        true,
                        today);
            }

            // Only the tour variant sets the right bubble background here; otherwise it is not
            // touched.
            if (fromTour) {
                holder.chatRightMsgBoxLy.setBackgroundResource(R.drawable.msg_box_right_t);
            }

            holder.rightRoomTextView.setPadding(0, 0, 0, 0);
            holder.rightRoomTextView.setIncludeFontPadding(false);

            holder.rightRoomTextView.setText(msgDto.getMsgSender());
            holder.rightTimeTextView.setText(msgDto.getMsgTime());

            ChatItemUtils.setUpChatStatus(holder.imgChatStatus, msgDto.getMsgStatus());

            // Chat type "25" rows show an attachment image built from the local path or the
            // message content instead of text; the prompt becomes INVISIBLE, so it still takes up
            // space.
            if (!"".equals(msgDto.getMsgChatType()) && msgDto.getMsgChatType().equals("25")) {
                ChatItemUtils.setupAttachment(msgDto.getLocalFilePath(), msgDto.getMsgContent(), holder.rightChatImg);

                holder.rightMsgTextView.setVisibility(View.GONE);

                holder.imgChatStatus.setVisibility(View.VISIBLE);
                holder.rightTimeTextView.setVisibility(View.VISIBLE);
                holder.rightSeeTranslationTextView.setVisibility(View.INVISIBLE);

                ChatItemUtils.setupRightChatLayoutParameter(holder.chatRightMsgBoxLy, holder.rightDetailLayout);
            } else {
                holder.rightMsgTextView.setVisibility(View.VISIBLE);

                processMsg(holder.rightMsgTextView, msgDto.getMsgContent(), msgDto.getMsgChatType(), msgDto.getMsgUrl());
                processMsg(holder.rightAutoTranslatedMsgTextView, msgDto.getMsgContentTranslated(), msgDto.getMsgChatType(), msgDto.getMsgUrl());

                ChatItemUtils.setupRightChatLayoutParameter(holder.rightMsgTextView, holder.rightDetailLayout, holder.rightRoomTextView,
                        holder.rightAutoTranslatedMsgTextView, holder.rightTimeTextView, holder.imgChatStatus);
            }

            holder.rightMsgLayout.setVisibility(View.VISIBLE);
            holder.leftMsgLayout.setVisibility(View.GONE);
        }

        // These listeners capture position and msgDto from this bind and send whatever text the
        // original message view shows at tap time.
        holder.leftSeeTranslationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = holder.leftMsgTextView.getText().toString();
                processTranslation(position, msgDto.getMsgTranslationUrl(), text);
            }
        });

        holder.rightSeeTranslationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = holder.rightMsgTextView.getText().toString();
                processTranslation(position, msgDto.getMsgTranslationUrl(), text);
            }
        });

        // 5 and 6 are passed unchanged to getMediaSocialUrl and DoSocialMediaReportApi; the
        // Facebook-named views use 5 and the TripAdvisor-named views use 6.
        holder.imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The social report listeners only act when the context is a ChatActivity.
                String mediaSocialUrl = ChatItemUtils.getMediaSocialUrl(5, msgDto);
                if (mContext instanceof ChatActivity) ((ChatActivity) mContext).new DoSocialMediaReportApi(5, mContext, mediaSocialUrl).execute();
            }
        });

        holder.imgTripAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mediaSocialUrl = ChatItemUtils.getMediaSocialUrl(6, msgDto);
                if (mContext instanceof ChatActivity) ((ChatActivity) mContext).new DoSocialMediaReportApi(6, mContext, mediaSocialUrl).execute();
            }
        });

        // Review icons report the URL of the message's link object instead of getMediaSocialUrl,
        // and do nothing when the message has no link.
        holder.imgReviewFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgDto.getMsgLink() != null) {
                    String socialFBUrl = msgDto.getMsgLink().getUrl();
                    if (mContext instanceof ChatActivity) ((ChatActivity) mContext).new DoSocialMediaReportApi(5, mContext, socialFBUrl).execute();
                }
            }
        });

        holder.imgReviewTripAdvisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgDto.getMsgLink() != null) {
                    String socialFBUrl = msgDto.getMsgLink().getUrl();
                    if (mContext instanceof ChatActivity) ((ChatActivity) mContext).new DoSocialMediaReportApi(6, mContext, socialFBUrl).execute();
                }
            }
        });

        // Opens the image viewer for this message id when the context is a ChatActivity.
        holder.rightChatImg.setOnClickListener(view -> {
            if (mContext instanceof ChatActivity) ((ChatActivity) mContext).goToDisplayImg(holder.rightChatImg, msgDto.getMsgId());
        });
    }

    @NonNull
    @Override
    public ChatAppMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, since RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_chat_app_item_view, parent, false);
        return new ChatAppMsgViewHolder(view);
    }
}
