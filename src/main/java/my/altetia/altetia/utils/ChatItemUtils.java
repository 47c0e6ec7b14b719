/*
 * Static helpers for binding chat rows. They show a send-error sheet, cancel stored push
 * notifications, format times and date headers, pick translation, status, social and link views,
 * load image attachments, and set bubble widths after measuring text. The error sheet shares two
 * pieces of state: the "showChatErrorDialog" preference, which checkChatError reads, and the
 * chatErrorShowing flag, which errorSendChatDialog checks; the sheet's dismiss handler resets
 * both. The layout helpers post their work to a Handler on the calling thread, so it runs on a
 * later pass of that thread's message queue rather than inside the caller.
 */
package my.altetia.altetia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.ChatAppMsgDTO;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatItem;

public class ChatItemUtils {
    /**
     * Delivery status codes that setUpChatStatus matches; only 0 to 3 and 100 have an icon.
     */
    private static final int CHAT_DELIVERED = 0;
    private static final int CHAT_READ = 1;
    private static final int CHAT_SENT_TO_SERVER = 2;
    private static final int CHAT_NOT_DELIVERED = 3;
    public static final int CHAT_SENDING = 100;

    /**
     * Blocks a second error sheet from stacking on the first. It is set true only after a sheet is
     * actually shown and set back to false only in that sheet's onDismiss.
     */
    public static boolean chatErrorShowing = false;

    /**
     * The "altetia_chat" flag stays set until the sheet is dismissed, so every call shows the error
     * again until the user closes it.
     */
    public static void checkChatError() {
        // Reads the same "altetia_chat" preference file that errorSendChatDialog clears, through
        // whichever activity the data holder marks as current.
        SharedPreferences pref =  Core.getInstance().getDataHolder().getCurrentActivity().getSharedPreferences("altetia_chat", Context.MODE_PRIVATE);
        if (pref.getBoolean("showChatErrorDialog", false)){
            errorSendChatDialog();
        }
    }

    /**
     * Builds the sheet through AltetiaDialogs with the OK label from the timeline labels and a
     * fixed English message. It does nothing while a sheet is already showing. If bottomDialog
     * returns null, nothing is shown and the flag stays false, so the next call tries again.
     */
    public static void errorSendChatDialog(){
        if (!chatErrorShowing){
            Activity currentActivity = Core.getInstance().getDataHolder().getCurrentActivity();
            AltetiaDialogs altetiaDialog =  Core.getInstance().getAltetiaDialogs();
            Dialog dialog = altetiaDialog.bottomDialog(currentActivity,
                    currentActivity.getWindow().getContext(),
                    Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels().getButtons().getOk(),
                    "",
                    null,
                    "System encounter an error to send the message. Please try again later",
                    null, 21,
                    new AltetiaDialogs.BottomSheetListener() {
                        @Override
                        public void onButton1Clicked(BottomSheetDialog bottomSheetDialog) {
                            // Only the first button acts; the other two handlers are empty.
                            bottomSheetDialog.dismiss();

                        }

                        @Override
                        public void onButton2Clicked(BottomSheetDialog bottomSheetDialog) {

                        }

                        @Override
                        public void onButton3Clicked(BottomSheetDialog bottomSheetDialog) {

                        }

                        @Override
                        public void onDismiss(BottomSheetDialog bottomSheetDialog) {
                            // apply updates the in-memory preference at once and writes to disk
                            // later, so a checkChatError made right after dismissal already reads
                            // false.
                            SharedPreferences pref = currentActivity.getSharedPreferences("altetia_chat", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("showChatErrorDialog", false);
                            edit.apply();

                            chatErrorShowing = false;
                        }
                    });
            if (dialog != null){
                dialog.show();
                // Set only once show has been called, so a null dialog never leaves the guard
                // stuck at true.
                chatErrorShowing = true;
            }
        }
    }

    /**
     * Reads the notification ids stored in the local chat database, cancels each one through
     * OneSignal, and posts a grouped cancel one second after the last row. It then closes the
     * cursor and deletes the stored rows. Any exception is printed and swallowed; if one is thrown
     * before deleteAllNotif, the rows stay in the database.
     */
    public static void clearNotif(Context context) {
        try {
            ChatDBHelper db = new ChatDBHelper(context,"SQLiteExample.db");
            Cursor res = db.getAllNotif();
            res.moveToFirst();
            if(res.moveToFirst()){
                while(res.isAfterLast() == false){
                    // The id comes from the "nid" column of each row.
                    OneSignal.cancelNotification(res.getInt(res.getColumnIndex("nid")));
                    res.moveToNext();
                    // True only on the step that moves past the last row, so the grouped cancel is
                    // posted once. The Handler is bound to the calling thread's looper.
                    if (res.isAfterLast()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OneSignal.cancelGroupedNotifications("altetia_android");
                            }
                        }, 1000);
                    }
                }
            }
            // The cursor is closed before the rows it read from are deleted.
            res.close();
            db.deleteAllNotif();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Parses a "dd/MM/yyyy HH:mm" string and reformats only the clock part. For example, a value
     * ending in "14:07" returns "14:07". A string the parser rejects returns an empty string.
     */
    public static String getChatTime(String time) {
        String timeMessage = "";
        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            timeMessage = sdf.format(parser.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMessage;
    }

    /**
     * Type 5 selects the "facebook" entry and type 6 the "tripadvisor" entry. The loop never
     * breaks, so if several entries match, the last one's URL wins. Any other type, a null list or
     * no match returns "".
     */
    public static String getMediaSocialUrl(int type, ChatAppMsgDTO chatMsg) {
        String sUrl = "";
        if (chatMsg.getMsgSocialMedia() != null) {
            for (ChatItem.SocialMedia socialMedia : chatMsg.getMsgSocialMedia()) {
                switch (type) {
                    case 5: //fb
                        if ("facebook".equals(socialMedia.getType())) {
                            sUrl = socialMedia.getUrl();
                        }
                        break;
                    case 6: //ta
                        if ("tripadvisor".equals(socialMedia.getType())) {
                            sUrl = socialMedia.getUrl();
                        }
                        break;
                }
            }
        }
        return sUrl;
    }

    /**
     * Parses the date string and shows todayTxt when it falls on the device's current day.
     * Otherwise it shows the string as given. If parsing fails, the header is hidden.
     */
    private static void groupChatItemDate(TextViewPlus recentDateTV, String chatItemDate, String todayTxt) {
        SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = parser.parse(chatItemDate);
            if (DateUtils.isToday(date.getTime())) {
                recentDateTV.setText(todayTxt);
            } else {
                recentDateTV.setText(chatItemDate);
            }
            recentDateTV.setIncludeFontPadding(false);
            recentDateTV.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
            recentDateTV.setVisibility(View.GONE);
        }
    }

    /**
     * A header is shown for the first item, or when the date string differs from the previous
     * item's, ignoring case. When two consecutive messages share the same date string, the second
     * one's header is GONE, so each day shows one header above its first message.
     */
    public static void processDate(@NonNull TextViewPlus recentDateTV,
                                   String chatItemDate, String preChatItemDate, boolean isFirstItem, String todayTxt) {
        if (isFirstItem) {
            groupChatItemDate(recentDateTV, chatItemDate, todayTxt);
        } else {
            if (!chatItemDate.equalsIgnoreCase(preChatItemDate)) {
                groupChatItemDate(recentDateTV, chatItemDate, todayTxt);
            } else {
                recentDateTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty translation string, but not a null one, switches the label to the translated-by
     * text. That text gets the regular font, no underline and the given color, where color is a
     * color resource id passed to getColor. A null or non-empty translation shows the
     * see-translation label instead. showTransBy chooses the getTitles(true) label set over
     * getTitles().
     */
    public static void setUnderlineLink(Context context, TimeLineApiModel.LangModel labels, boolean showTransBy, String translation,
                                  TextViewPlus txtSeeTranslation,
                                  int color) {
        if (translation != null && translation.equals("")) {
            txtSeeTranslation.getPaint().setUnderlineText(false);
            Typeface sofiaProRegular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Sofia_Pro_Regular.otf");
            if (showTransBy) {
                txtSeeTranslation.setText(labels.getTitles(true).getTranslated_by_touriez());
            } else {
                txtSeeTranslation.setText(labels.getTitles().getTranslated_by_altetia());
            }
            txtSeeTranslation.setTypeface(sofiaProRegular);
            txtSeeTranslation.setTextColor(context.getResources().getColor(color));
        } else {
            if (showTransBy) {
                txtSeeTranslation.setText(labels.getTitles(true).getSee_translation());
            } else {
                txtSeeTranslation.setText(labels.getTitles().getSee_translation());
            }
        }
    }

    /**
     * Any status value not listed leaves the ImageView showing whatever image it already had.
     */
    public static void setUpChatStatus(ImageView messageSentStatus, int msgChatStatus) {
        switch (msgChatStatus) {
            case CHAT_DELIVERED:
                messageSentStatus.setImageResource(R.drawable.ic_chat_status_delivered);
                break;
            case CHAT_READ:
                messageSentStatus.setImageResource(R.drawable.ic_chat_status_read);
                break;
            case CHAT_SENT_TO_SERVER:
                messageSentStatus.setImageResource(R.drawable.ic_chat_status_sent_to_server);
                break;
            case CHAT_NOT_DELIVERED:
                messageSentStatus.setImageResource(R.drawable.ic_chat_status_not_delivered);
                break;
            case CHAT_SENDING:
                messageSentStatus.setImageResource(R.drawable.ic_chat_status_sending);
                break;
        }
    }

    /**
     * A message link takes priority. When the link has a URL, the social icons stay hidden, and a
     * chat type of "21" or "22" shows that type's icon. Without a link, each social media entry
     * shows the Facebook or TripAdvisor icon. All five views are set to VISIBLE or GONE on every
     * call, so a reused row gets no leftover state.
     */
    public static void setUpMediaSocial(ChatAppMsgDTO chat, ImageView fbIcon,
                                        ImageView tripadvisorIcon, LinearLayout linkBtnLayout,
                                        ImageView chat21Icon, ImageView chat22Icon) {
        boolean isFacebookAdded = false;
        boolean isTripadvisorAdded = false;
        boolean is21Server = false;
        boolean is22Server = false;
        boolean hasLink = false;

        if (chat.getMsgLink() != null && chat.getMsgLink().getUrl() != null) {
            hasLink = true;
            switch (chat.getMsgChatType()) {
                case "21":
                    is21Server = true;
                    break;
                case "22":
                    is22Server = true;
                    break;
            }
        }
        // force set false if button link exists
        if (!hasLink && chat.getMsgSocialMedia() != null) {
            for (ChatItem.SocialMedia socialMedia : chat.getMsgSocialMedia()) {
                if ("facebook".equals(socialMedia.getType())) {
                    isFacebookAdded = true;
                } else if ("tripadvisor".equals(socialMedia.getType())) {
                    isTripadvisorAdded = true;
                }
            }
        }

        fbIcon.setVisibility(isFacebookAdded ? View.VISIBLE : View.GONE);
        tripadvisorIcon.setVisibility(isTripadvisorAdded ? View.VISIBLE : View.GONE);
        chat21Icon.setVisibility(is21Server ? View.VISIBLE : View.GONE);
        chat22Icon.setVisibility(is22Server ? View.VISIBLE : View.GONE);
        linkBtnLayout.setVisibility(hasLink ? View.VISIBLE : View.GONE);
    }

    /**
     * With no remote URL, the attachment is treated as a local file path and loaded with ic_image
     * as its placeholder. With a URL, the remote image is loaded and the view's current drawable
     * serves as the placeholder, so the image already on screen stays until the new one arrives.
     * ic_image is used only when the view is empty.
     */
    public static void setupAttachment(String attachment, String attachmentUrl, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        if (attachmentUrl == null || attachmentUrl.equals("")) {
            File file = new File(attachment);
            // resize with centerInside fits the image inside a 1280 by 720 box and keeps its
            // aspect ratio. For example, a 4000 by 3000 image scales by min(0.32, 0.24) = 0.24 to
            // 960 by 720.
            Picasso.get()
                    .load(file)
                    .resize(1280, 720)
                    .centerInside()
                    .placeholder(R.drawable.ic_image)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } else {
            Drawable placeholder = imageView.getDrawable();
            if (placeholder == null) {
                placeholder = ContextCompat.getDrawable(AltetiaApplication.getInstance().getAppContext(), R.drawable.ic_image);
            }
            imageView.getDrawable();
            Picasso.get().load(attachmentUrl).resize(1280, 720).centerInside().placeholder(placeholder).into(imageView);
        }
    }

    /**
     * Measures the sender name, message text and translation text at their natural single-line
     * widths and compares each with the container's natural width. If any one is wider, the
     * container fills its parent and aligns to END; otherwise it wraps its content with no
     * gravity. The time label is shown only after this choice.
     */
    public static void setupLeftChatLayoutParameter(TextViewPlus hotelName, TextViewPlus msgTxtView,
                                                    LinearLayout auto_translations_container,
                                                    TextViewPlus msgChatTimeLeft,
                                                    TextViewPlus autoTranslateMsgTxt) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // measure(0, 0) passes UNSPECIFIED specs in both directions, so getMeasuredWidth
                // returns the unwrapped text width rather than the width the text gets on screen.
                hotelName.measure(0, 0);
                int hotelNameAutoTextWidth = hotelName.getMeasuredWidth();
                msgTxtView.measure(0, 0);
                int msgTxtViewWidth = msgTxtView.getMeasuredWidth();
                auto_translations_container.measure(0, 0);
                int parentWidth = auto_translations_container.getMeasuredWidth();
                autoTranslateMsgTxt.measure(0, 0);
                int autoTranslateMsgTxtWidth = autoTranslateMsgTxt.getMeasuredWidth();

                if (msgTxtViewWidth > parentWidth || hotelNameAutoTextWidth > parentWidth ||
                        autoTranslateMsgTxtWidth > parentWidth) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    auto_translations_container.setLayoutParams(layoutParams);
                    auto_translations_container.setGravity(Gravity.END);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    auto_translations_container.setLayoutParams(layoutParams);
                    auto_translations_container.setGravity(Gravity.NO_GRAVITY);
                }
                msgChatTimeLeft.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Precondition: chat_header's parent must be a RelativeLayout and the container's parent a
     * LinearLayout, because each gets layout params of that parent type.
     */
    public static void setupRightChatLayoutParameter(LinearLayout chat_header, LinearLayout auto_translations_container) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        chat_header.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.END;
        auto_translations_container.setLayoutParams(layoutParams2);
    }

    /**
     * Makes the same width comparison as the left-side helper, over the content, translation and
     * message texts. It then posts a second check to chatContentTxt. The time and sent-status
     * views are shown after the first pass.
     */
    public static void setupRightChatLayoutParameter(TextViewPlus chatContentTxt,
                                                     LinearLayout auto_translations_container,
                                                     TextViewPlus autoTranslateMsgTxt,
                                                     TextViewPlus msgTxtView,
                                                     TextViewPlus msgChatTime,
                                                     ImageView messageSentStatus) {
        // Looper.myLooper() is the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(() -> {
            autoTranslateMsgTxt.measure(0, 0);
            int autoTextWidth = autoTranslateMsgTxt.getMeasuredWidth();

            chatContentTxt.measure(0, 0);
            int chatContentTxtWidth = chatContentTxt.getMeasuredWidth();

            auto_translations_container.measure(0, 0);
            int parentWidth = auto_translations_container.getMeasuredWidth();
            msgTxtView.measure(0, 0);
            int msgTxtViewWidth = msgTxtView.getMeasuredWidth();

            if (chatContentTxtWidth > parentWidth || autoTextWidth > parentWidth || msgTxtViewWidth > parentWidth) {

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                auto_translations_container.setLayoutParams(layoutParams);
                auto_translations_container.setGravity(Gravity.END);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                auto_translations_container.setLayoutParams(layoutParams);
                auto_translations_container.setGravity(Gravity.NO_GRAVITY);
            }

            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // getLineCount is only valid after the view is laid out, hence the extra post. It uses
            // the widths captured above. Text that wraps to several lines while its natural width
            // still fits the container makes the content and message views fill their parent.
            chatContentTxt.post(() -> {
                if (chatContentTxt.getLineCount() > 1 && chatContentTxtWidth <= parentWidth) {
                    chatContentTxt.setLayoutParams(layoutParams1);
                    msgTxtView.setLayoutParams(layoutParams1);
                }
            });
            msgChatTime.setVisibility(View.VISIBLE);
            messageSentStatus.setVisibility(View.VISIBLE);
        });
    }
}
