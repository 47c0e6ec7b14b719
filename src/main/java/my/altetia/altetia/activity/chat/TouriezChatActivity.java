/*
 * Shows a chat screen: it loads the chat history from the app service, lists sent and received
 * messages in a RecyclerView, posts new messages, and lets the user pick a translation language
 * and translate single messages. Network work runs in AsyncTasks that reach the activity only
 * through a weak reference and apply their results in onPostExecute on the main thread. A full
 * load (ChatHistoryAsync) runs at creation, after a clock or time zone change, and after a
 * language change that has no translation waiting. It sets the send URL and the language list,
 * then installs the pull listener and the language adapter. Incremental loads
 * (ChatHistoryUnreadAsync) append messages on resume when unread messages are counted, after a
 * successful send and on pull. After each load, the live chat flag in the shared data holder
 * decides whether the input bar is shown.
 */
package my.altetia.altetia.activity.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.activity.TouriezShareActivity;
import my.altetia.altetia.adapter.ChatAppMsgAdapter;
import my.altetia.altetia.adapter.GoogleTranslateListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.FlagOnlyModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatData;
import my.altetia.altetia.model.chat.ChatHistoryApiModel;
import my.altetia.altetia.model.chat.ChatItem;
import my.altetia.altetia.model.chat.ChatModel;
import my.altetia.altetia.model.chat.Languages;
import my.altetia.altetia.utils.ChatDBHelper;
import my.altetia.altetia.utils.EditTextPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class TouriezChatActivity extends TouriezCoreActivity {

  RecyclerView msgRecyclerView;
  LinearLayoutManager linearLayoutManager;
  List<ChatAppMsgDTO> msgDtoList;
  ChatAppMsgAdapter chatAppMsgAdapter;
  String send_url;
  EditTextPlus msgInputText;
  ImageView msgSendButton;
  KeyListener mKeyListener;
  ImageView imgViewChangeLang;
  List<Languages> googleLanguageList;
  GoogleTranslateListAdapter adapter;
  RecyclerView recyclerView;
  public TimeLineApiModel.LangModel lgm;
  ProgressBar progressBar;
  boolean runPageOnce;
  /**
   * Handed to every background task so that a finished task does not keep a destroyed activity
   * alive; each task checks get() for null before touching views.
   */
  private WeakReference<TouriezChatActivity> weakAct = new WeakReference<>(this);

  private long mLastClickTime = 0;

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // ACTION_TIME_TICK also reaches this receiver but matches neither action checked below, so
      // only a clock or time zone change acts, and only after the first onResume has set
      // runPageOnce. Such a change marks needRefreshAll and starts a forced full reload.
      String action = intent.getAction();

      if (runPageOnce
          && action != null && (action.equals(Intent.ACTION_TIME_CHANGED)
          || action.equals(Intent.ACTION_TIMEZONE_CHANGED))) {
        needRefreshAll = true;
        new ChatHistoryAsync(weakAct, true).execute();
      }
    }
  };

  /**
   * Set by a clock or time zone change. While it is true, displayItems drops incremental results
   * and starts a full reload instead; a forced load that shows at least one message clears it.
   */
  boolean needRefreshAll = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Labels are read once here and used for every title, hint and snackbar text, so lgm must be
    // set before initRecyc runs.
    lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);


    showBottomBar = false;

    // Builds the views and starts the first full history load; the time receiver is registered
    // afterwards and unregistered in onDestroy.
    this.initRecyc();

    IntentFilter tickerIntent = new IntentFilter();
    tickerIntent.addAction(Intent.ACTION_TIME_TICK);
    tickerIntent.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    tickerIntent.addAction(Intent.ACTION_TIME_CHANGED);

    TouriezChatActivity.this.registerReceiver(receiver, tickerIntent);

    // The shared dialog used by the language and translation tasks; those tasks start only from
    // user taps, which come after onCreate has finished.
    progress = new ProgressDialog(TouriezChatActivity.this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    TouriezChatActivity.this.unregisterReceiver(receiver);
  }


  /**
   * Cancels each OneSignal notification whose id is stored in the local notification table, then
   * empties the table. Any exception is printed and swallowed, so a database failure does not stop
   * the history from being shown. Called only after a successful full history load.
   */
  void clearNotif() {
    try {
      ChatDBHelper fhelper = new ChatDBHelper(TouriezChatActivity.this, "SQLiteExample_Touriez.db");
      Cursor c = fhelper.getAllNotif();

      c.moveToFirst();
      if (c.moveToFirst()) {
        while (c.isAfterLast() == false) {
          OneSignal.cancelNotification(c.getInt(c.getColumnIndex("nid")));
          c.moveToNext();
        }
      }
      c.close();
      fhelper.deleteAllNotif();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Adds the messages of a history response to msgDtoList. With isResume true (a forced full
   * load), the list is cleared first; otherwise, if a full reload is pending, the items are
   * dropped and that reload is started instead. Items with outbound 1 become sent rows, items with
   * 0 become received rows, and any other value is skipped. Called only from the tasks'
   * onPostExecute on the main thread.
   */
  synchronized void displayItems(ChatModel items, boolean newMsg, boolean isResume) {
    if (items == null) {
      return;
    }

    if (isResume) {
      msgDtoList.clear();
      chatAppMsgAdapter.notifyDataSetChanged();
    }
    else {
      if (needRefreshAll) {
        new ChatHistoryAsync(weakAct, true).execute();
        return;
      }
    }

    // send_url is read even when the history is empty; until a load reaches this line it stays
    // null and the send button does nothing.
    send_url = items.getChatData().getSend_message_url();

    if(items.getChatHistory().size() > 0) {

      // Stays 0 when every item is skipped; otherwise it ends as the index of the last appended
      // message. For example, 5 existing rows plus 2 new ones give inserts at 5 and 6, and lastpos
      // ends at 6.
      int lastpos = 0;

      for (ChatItem mdata : items.getChatHistory()) {

        ChatAppMsgDTO msgDto = null;

        if (mdata.getOutbound() == 1) {
          msgDto = new ChatAppMsgDTO("MSG_TYPE_SENT", mdata.getChat_details(), mdata.getChat_details_translation(), mdata.getCreated_at(), mdata.getSend_by(), mdata.getChat_type(), mdata.getUrl(), mdata.getTranslation_url(), mdata.getDay(), mdata.isSame_language(), mdata.isOwn_chat(), null, null, 0, 0L, "", "");
        }
        else if (mdata.getOutbound() == 0) {
          msgDto = new ChatAppMsgDTO("MSG_TYPE_RECEIVED", mdata.getChat_details(), mdata.getChat_details_translation(), mdata.getCreated_at(), mdata.getSend_by(), mdata.getChat_type(), mdata.getUrl(), mdata.getTranslation_url(), mdata.getDay(), mdata.isSame_language(), mdata.isOwn_chat(), null, null, 0, 0L, "", "");
        }
        else {
          continue;
        }

        msgDtoList.add(msgDto);

        lastpos = msgDtoList.size() - 1;
        chatAppMsgAdapter.notifyItemInserted(lastpos);
      }

      // newMsg is true only for the unread task, and forced loads also redraw everything; a plain
      // first load relies on the per-row inserts above.
      if (newMsg) {
        chatAppMsgAdapter.notifyDataSetChanged();
      }
      else {
        if (isResume) {
          chatAppMsgAdapter.notifyDataSetChanged();
          // Reset only here, so a forced load that returns no messages leaves the pending refresh
          // flagged.
          needRefreshAll = false;
        }
      }
      msgRecyclerView.scrollToPosition(lastpos);
    }

  }


  /**
   * Full history load. The background step refreshes the is-hotel model in the data holder before
   * asking for the history. forceRefresh is passed to displayItems as isResume, so true replaces
   * the list and false appends to it.
   */
  static class ChatHistoryAsync extends AsyncTask<Void, Void, Void> {
    private Pair<ChatHistoryApiModel, Integer> chatApiModelIntegerPair;
    private WeakReference<TouriezChatActivity> weakAct;
    private boolean forceRefresh;

    ChatHistoryAsync(WeakReference<TouriezChatActivity> weakReference, boolean forceRefresh) {
      this.weakAct = weakReference;
      this.forceRefresh = forceRefresh;
    }

    @Override
    protected Void doInBackground(Void... params) {
      Core.getInstance().getDataHolder().setIsHotelApiModel(Core.getInstance().getAppService().getIsHotel(false, false, false).first);
      this.chatApiModelIntegerPair = Core.getInstance(true).getAppService().getChatHistory(false, true);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      TouriezChatActivity activity = weakAct.get();

      if (activity != null) {
        // 200 is success; on failure only a snackbar is shown, using the no-internet text for 102
        // and the generic error text for any other code.
        if(chatApiModelIntegerPair.second == 200) {

          (activity).clearNotif();

          // The unread total is zeroed together with the notifications cleared above.
          Core.getInstance(true).getDataHolder().setChatUnreadTotal(0);

          ChatData trainingApiModel = (this.chatApiModelIntegerPair.first.getChat()).getChatData();

          // The live chat flag from the response is copied into the shared timeline model, where
          // resumeResc and the unread task also read it.
          Core.getInstance(true).getDataHolder().getTimeLineApiModel().setEnable_live_chat(trainingApiModel.isEnable_live_chat());

          // Must be set before setGoogleLanguageListAdapter runs at the end of this method,
          // because that adapter is built from this list.
          activity.googleLanguageList = this.chatApiModelIntegerPair.first.getChat().getLanguages();
          activity.setupChatLanguage(this.chatApiModelIntegerPair.first.getChat().getChat_language());

          (activity).displayItems(this.chatApiModelIntegerPair.first.getChat(), false, forceRefresh);

          LinearLayout linearLayout;
          linearLayout = activity.findViewById(R.id.chat_input_ly);

          android.widget.EditText chat_input_msg;
          chat_input_msg = activity.findViewById(R.id.chat_input_msg);

          // Live chat shows the input bar and enables the field; inbox mode hides the bar,
          // disables the field and closes the keyboard. The unread task repeats this block after
          // its own loads.
          if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()) {
            activity.setIcon(R.drawable.chat_livechat_topbanner);
            activity.setTitle(activity.lgm.getTitles(true).getLive_chat());
            linearLayout.setVisibility(View.VISIBLE);
            if (!chat_input_msg.isEnabled()) {
              chat_input_msg.setEnabled(true);
            }
          }
          else {
            activity.setIcon(R.drawable.chat_inbox_topbanner);
            activity.setTitle(activity.lgm.getTitles(true).getInbox());

            linearLayout.setVisibility(View.GONE);
            chat_input_msg.setEnabled(false);

            activity.hideKeyboard();
          }

        } else {
          String toast_msg;
          if (this.chatApiModelIntegerPair.second == 102) {
            toast_msg = activity.lgm.getMessages(true).getNo_internet_found();
          } else {
            toast_msg = activity.lgm.getMessages(true).getError();
          }

          Snackbar.make((activity).activityContainer, toast_msg, Snackbar.LENGTH_SHORT).show();
        }

        // Both calls run on success and on failure alike, so the pull listener is installed and
        // the spinner hidden even when the load fails; the language adapter is rebuilt from
        // whatever googleLanguageList holds.
        activity.postinitAPI();
        activity.setGoogleLanguageListAdapter();
      }
    }
  }

  /**
   * Sets the layout and wires the message list, input field, send button and language toggle, then
   * starts the first full load with forceRefresh false. Called once from onCreate, after lgm is
   * set.
   */
  void initRecyc()
  {
    setContentView(R.layout.activity_chat_app);

    getToolbar().setBackgroundColor(Core.getInstance(true).getDataHolder().getBaseColor());

    altetia.setVisibility(View.GONE);
    chatCountLabel.setVisibility(View.GONE);

    this.msgRecyclerView = (RecyclerView)findViewById(R.id.chat_recycler_view);
    // Setting the Layout Manager
    this.linearLayoutManager = new LinearLayoutManager(this);
    // Stacks rows from the bottom so that a short history sits next to the input bar.
    this.linearLayoutManager.setStackFromEnd(true);
    this.msgRecyclerView.setLayoutManager(linearLayoutManager);
    this.msgDtoList = new ArrayList<ChatAppMsgDTO>();

    this.msgInputText = findViewById(R.id.chat_input_msg);
    // Show the cursor only while the input sits high enough on screen (keyboard open)
    this.msgInputText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        int[] viewLocation = new int[2];
        msgInputText.getLocationOnScreen(viewLocation);

        int y = viewLocation[1];

        Point dims = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(dims);

        int screenH = dims.y;

        // Example: on a 2000px screen at 3 px per dp the threshold is 600px. An input at y 1800
        // leaves 200px and hides the cursor, while a keyboard that lifts it to y 1100 leaves 900px
        // and shows it.
        if (screenH - y > dpToPx(200))
          msgInputText.setCursorVisible(true);
        else
          msgInputText.setCursorVisible(false);
      }
    });

    msgInputText.setFilters(new InputFilter[] {new Utils.EmojiExcludeFilter()});

    msgInputText.setHint(this.lgm.getTitles(true).getGe_type_message_here());
    // The original key listener is kept so that sending can make the field read-only with a null
    // listener and ChatSendMsgAsync can restore it.
    mKeyListener = this.msgInputText.getKeyListener();

    this.msgSendButton = (ImageView)findViewById(R.id.chat_send_msg);
    this.msgSendButton.setImageResource(R.drawable.tourize_icon_send_msg);

    this.msgSendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String msgContent = msgInputText.getText().toString().trim();

        // Sends only non-blank trimmed text, and only after a history load has supplied send_url.
        // The button and field stay disabled and dimmed until ChatSendMsgAsync finishes, so the
        // same text cannot be sent twice meanwhile.
        if (!TextUtils.isEmpty(msgContent) && send_url != null) {
          msgSendButton.setEnabled(false);
          msgInputText.setKeyListener(null);
          msgSendButton.setAlpha(0.5f);
          new ChatSendMsgAsync(weakAct, send_url, msgContent).execute();
        }
      }
    });

    this.imgViewChangeLang = findViewById(R.id.chat_change_lang);
    imgViewChangeLang.setVisibility(View.VISIBLE);
    imgViewChangeLang.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // recyclerView here is the language list, which stays null until the first full load
        // finishes; googleLanguageList is null until a successful load sets it.
        if (googleLanguageList != null) {
          if (recyclerView != null) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
              recyclerView.setVisibility(View.GONE);
            } else {
              recyclerView.setVisibility(View.VISIBLE);
            }
          }
        } else {
          Snackbar.make(activityContainer, "No chat language available", Snackbar.LENGTH_SHORT).show();
        }
      }
    });

    this.chatAppMsgAdapter = new ChatAppMsgAdapter(msgDtoList, this.lgm.getTitles(true).getToday(), true, TouriezChatActivity.this);
    this.msgRecyclerView.setAdapter(this.chatAppMsgAdapter);


    this.msgRecyclerView.setItemAnimator(null);


    LinearLayout linearLayout = findViewById(R.id.chat_input_ly);
    // Hidden but kept in the layout until a load sets it to VISIBLE or GONE from the live chat
    // flag.
    linearLayout.setVisibility(View.INVISIBLE);

    progressBar = findViewById(R.id.activity_chat_progress_bar);

    new ChatHistoryAsync(weakAct, false).execute();
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumeResc();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Instead of restoring saved state, the app restarts from Splash with extras naming the live
    // chat notification module, and finishAffinity closes this task's activities.
    Intent intent = new Intent(getApplicationContext(), Splash.class);
    intent.putExtra("notification", true);
    intent.putExtra("notification_module", "livechat");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    ActivityCompat.finishAffinity(this);
  }


/**
 * Converts dp to pixels with the display density; for example, 200dp at density 3 gives 600.
 */
public float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
}

/**
 * Falls back to a new view when nothing has focus, so there is always a view to take a window
 * token from; the manager is null-checked because getSystemService may return null.
 */
public void hideKeyboard() {
    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    View currentFocus = getCurrentFocus();
    if (currentFocus == null) {
        currentFocus = new View(this);
    }
    if (inputMethodManager != null) {
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
}

/**
 * Saves the chosen chat language through the app service. Unlike the static tasks, this is an
 * inner class, so it uses the activity's shared progress dialog and chatLangNotSelected field
 * directly. On success it either finishes a translation that was waiting for a language or starts
 * a forced full reload.
 */
public class SelectChatLanguageAsync extends AsyncTask<Void, Void, Void> {
    private Pair<TimeLineApiModel, Integer> timeLineApiModelIntegerPair;
    private String languageCode;
    private WeakReference<TouriezChatActivity> weakAct;

    SelectChatLanguageAsync(WeakReference<TouriezChatActivity> weakAct, String languageCode) {
        this.weakAct = weakAct;
        this.languageCode = languageCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogUtil.showProgressBar(progress, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        this.timeLineApiModelIntegerPair = Core.getInstance(true).getAppService().getChatLanguage(languageCode, true);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        TouriezChatActivity activity = weakAct.get();

        if (activity != null) {
            if (timeLineApiModelIntegerPair.second == 200) {

                // An empty returned language leaves the icon and chatLangNotSelected unchanged.
                if (!timeLineApiModelIntegerPair.first.getChat_language().equals("")) {
                    activity.imgViewChangeLang.setImageResource(R.drawable.tourize_lang_chat_selected);
                    chatLangNotSelected = false;
                }

                // Set by translateMsg when a message was tapped for translation before any
                // language was chosen; the stored url, text and position are used now.
                if (activity.isAlreadyClickTranslate) {
                    activity.isAlreadyClickTranslate = false;
                    new DoTranslateMessageApi(weakAct, activity.translationUrl, activity.translationMsg, activity.translationPosition).execute();
                } else {
                    new ChatHistoryAsync(weakAct, true).execute();
                }

            } else {
                String toast_msg;
                if (this.timeLineApiModelIntegerPair.second == 102) {
                    toast_msg = activity.lgm.getMessages(true).getNo_internet_found();
                } else {
                    toast_msg = activity.lgm.getMessages(true).getError();
                }

                Snackbar.make((activity).activityContainer, toast_msg, Snackbar.LENGTH_SHORT).show();
            }
        }
        // Hidden on every outcome, even when the activity is gone.
        ProgressDialogUtil.showProgressBar(progress, false);
    }
  }


/**
 * Asks the service to translate one message and writes the result into the row at position, which
 * must still be a valid index of msgDtoList when the result arrives. The String result of
 * doInBackground is always null; the data travels through the stored pair.
 */
public class DoTranslateMessageApi extends AsyncTask<Void, Void, String> {
    private Pair<TimeLineApiModel, Integer> timeLineApiModelIntegerPair;
    private String url;
    private String chat_details;
    private int position;

    private WeakReference<TouriezChatActivity> weakAct;

    DoTranslateMessageApi(WeakReference<TouriezChatActivity> weakAct, String url, String chat_details, int position) {
        this.weakAct = weakAct;
        this.url = url;
        this.chat_details = chat_details;
        this.position = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressDialogUtil.showProgressBar(progress, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        this.timeLineApiModelIntegerPair = Core.getInstance(true).getAppService().getTranslateLanguage(url, chat_details, true);

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ProgressDialogUtil.showProgressBar(progress, false);
        TouriezChatActivity activity = weakAct.get();

        if (activity != null) {
            if (timeLineApiModelIntegerPair.second == 200) {
                // seeTranslation goes back to false after each successful response and is set true
                // again by the next translateMsg.
                seeTranslation = false;
                String translated_text = timeLineApiModelIntegerPair.first.getTranslated_text();
                boolean isSameLang = timeLineApiModelIntegerPair.first.isSame_language();

                // A null translated text under status 200 is still reported as an error. Otherwise
                // the row stores the translation and the same-language flag, its translation URL
                // is set to empty, and the whole list is redrawn.
                if (translated_text != null) {
                    activity.msgDtoList.get(position).setMsgContentTranslated(translated_text);
                    activity.msgDtoList.get(position).setSameLanguage(isSameLang);
                    activity.msgDtoList.get(position).setMsgTranslationUrl("");

                    activity.chatAppMsgAdapter.notifyDataSetChanged();
                } else {
                    Snackbar.make((activity).activityContainer, activity.lgm.getMessages(true).getError(), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                String toast_msg;
                if (this.timeLineApiModelIntegerPair.second == 102) {
                    toast_msg = activity.lgm.getMessages(true).getNo_internet_found();
                } else {
                    toast_msg = activity.lgm.getMessages(true).getError();
                }

                Snackbar.make((activity).activityContainer, toast_msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }
  }


  /**
   * Fetches new messages and appends them. The constructor takes (dialog, showProgress,
   * clearInput), while requestUnread takes (dialog, clearInput, showProgress) and reorders them.
   * With showProgress set and no dialog given, the task builds and shows its own loading dialog; a
   * given dialog is used as it is and is only dismissed here.
   */
  static class ChatHistoryUnreadAsync extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    private Pair<ChatHistoryApiModel, Integer> chatApiModelIntegerPair;
    private boolean showProgress;
    private boolean clearInput;
    private WeakReference<TouriezChatActivity> weakAct;

    ChatHistoryUnreadAsync(ProgressDialog progressDialog, boolean showProgress, boolean clearInput, WeakReference<TouriezChatActivity> weakAct) {
      this.weakAct = weakAct;
      this.showProgress = showProgress;
      this.clearInput = clearInput;
      if (showProgress) {
        if (progressDialog != null) {
          this.progressDialog = progressDialog;
        } else {
          TouriezChatActivity activity = weakAct.get();
          if (activity != null) {
            this.progressDialog = ProgressDialogUtil.setupLoadingDialog(activity, activity.lgm.getMessages(true).getLoading(), false);
            this.progressDialog.show();
          }
        }
      }
    }

    /**
     * Dismisses only when a progress dialog was requested; an exception from dismiss is printed
     * and ignored.
     */
    void closeProgress(){
      if (this.showProgress) {
        if (this.progressDialog != null) {
          try {
            this.progressDialog.dismiss();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    @Override
    protected Void doInBackground(Void... params) {
      this.chatApiModelIntegerPair = Core.getInstance(true).getAppService().getChatHistory(true, true);

      return null;
    }

    @Override
    protected synchronized void onPostExecute(Void result) {
      super.onPostExecute(result);

      TouriezChatActivity activity = weakAct.get();

      if (activity != null) {
        if (this.chatApiModelIntegerPair.second == 200) {
          ChatData trainingApiModel = (this.chatApiModelIntegerPair.first.getChat()).getChatData();
          Core.getInstance(true).getDataHolder().getTimeLineApiModel().setEnable_live_chat(trainingApiModel.isEnable_live_chat());

          // An empty result leaves the list and the unread total unchanged; otherwise the messages
          // are appended with newMsg true, which redraws the whole list.
          if (this.chatApiModelIntegerPair.first.getChat().getChatHistory().size() > 0) {
            Core.getInstance(true).getDataHolder().setChatUnreadTotal(0);

            (activity).displayItems(this.chatApiModelIntegerPair.first.getChat(), true, false);
          }

          LinearLayout linearLayout;
          linearLayout = activity.findViewById(R.id.chat_input_ly);

          android.widget.EditText chat_input_msg;
          chat_input_msg = activity.findViewById(R.id.chat_input_msg);

          if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()) {
            activity.setIcon(R.drawable.chat_livechat_topbanner);
            activity.setTitle(activity.lgm.getTitles(true).getLive_chat());
            linearLayout.setVisibility(View.VISIBLE);
            if (!chat_input_msg.isEnabled()) {
              chat_input_msg.setEnabled(true);
            }
          }
          else {
            activity.setIcon(R.drawable.chat_inbox_topbanner);
            activity.setTitle(activity.lgm.getTitles(true).getInbox());

            linearLayout.setVisibility(View.GONE);
            chat_input_msg.setEnabled(false);

            activity.hideKeyboard();
          }

          this.closeProgress();
        }
        else {
          this.closeProgress();
          // clearInput is true only for the reload after a successful send, so pull and resume
          // reloads fail silently. For 107 the refresh dialog opens, and for 108
          // AppService.refreshToHomeModeT is called; 102 and other codes show a snackbar.
          if (this.clearInput) {
            if (this.chatApiModelIntegerPair.second == 107) {
              AppService.showRefreshDialog();
            } else if (this.chatApiModelIntegerPair.second == 108) {
              AppService.refreshToHomeModeT();
            } else {
              String toast_msg;
              if (this.chatApiModelIntegerPair.second == 102) {
                toast_msg = activity.lgm.getMessages(true).getNo_internet_found();
              } else {
                toast_msg = activity.lgm.getMessages(true).getError();
              }

              Snackbar.make((activity).activityContainer, toast_msg, Snackbar.LENGTH_SHORT).show();
            }
          }
        }
      }
    }
  }

  /**
   * Builds the language list adapter from googleLanguageList. It runs after every full load, so
   * the list view gets a fresh adapter and click listener each time.
   */
  public void setGoogleLanguageListAdapter() {
    recyclerView = findViewById(R.id.google_translate_recycleView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    adapter = new GoogleTranslateListAdapter(this, googleLanguageList, true);
    recyclerView.setAdapter(adapter);

    adapter.notifyDataSetChanged();

    adapter.setClickListener(new GoogleTranslateListAdapter.GoogleTranslateListener() {
      @Override
      public void onGoogleLanguageSelected(int position, View googleLanguageItem) {
        String languageCode = googleLanguageList.get(position).getLanguage();
        String languageName = googleLanguageList.get(position).getName();
        boolean ischosen = googleLanguageList.get(position).isChosen();

        // Clears only the first chosen entry, which keeps a single choice as long as at most one
        // entry was chosen before.
        for (int i = 0; i < googleLanguageList.size(); i++) {
          if (googleLanguageList.get(i).isChosen()) {
            googleLanguageList.get(i).setChosen(false);
            break;
          }
        }

        googleLanguageList.get(position).setChosen(true);
        adapter.notifyDataSetChanged();

        // After a one-second delay, the list is hidden and SelectChatLanguageAsync sends the code
        // captured at tap time.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            recyclerView.setVisibility(View.GONE);
            new SelectChatLanguageAsync(weakAct, languageCode).execute();
          }
        }, 1000);
      }
    });
  }

  /**
   * True while no chat language has been chosen; translateMsg then opens the language list instead
   * of translating.
   */
  boolean chatLangNotSelected;

  public void setupChatLanguage(String chatLanguage) {
    if (chatLanguage != null && !chatLanguage.equals("")) {
      imgViewChangeLang.setImageResource(R.drawable.tourize_lang_chat_selected);
      chatLangNotSelected = false;
    }
    else {
      chatLangNotSelected = true;
    }

    // Translation is enabled on the adapter whether or not a language is set.
    chatAppMsgAdapter.setTranslationSubscription(true);
  }

  private boolean isAlreadyClickTranslate = false;

  private String translationUrl, translationMsg;
  private int translationPosition;

  /**
   * Translates the message at position. The request is stored first, so that when no language is
   * chosen the language list opens and SelectChatLanguageAsync can run the translation after the
   * choice; otherwise the translation starts at once.
   */
  public void translateMsg(int position, String url, String chat_details) {
    seeTranslation = true;

    translationUrl = url;
    translationMsg = chat_details;
    translationPosition = position;

    if (chatLangNotSelected) {
      recyclerView.setVisibility(View.VISIBLE);
      isAlreadyClickTranslate = true;
    }
    else {
      new DoTranslateMessageApi(weakAct, url, chat_details, position).execute();
    }
  }

  /**
   * Opens the link in TouriezChatLinkActivity only when a network connection exists; otherwise a
   * long snackbar reports no internet.
   */
  public void callChatLinkAsync(String chat_link) {
    if (Utils.haveNetworkConnection(this)) {
      Intent intent = new Intent(this, TouriezChatLinkActivity.class);
      intent.putExtra("CHAT_LINK", chat_link);
      startActivity(intent);
    }
    else {
      String msg = lgm.getMessages(true).getNo_internet_found();
      Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }
  }

  /**
   * Posts one message to the send URL taken from the last history load.
   */
  static class ChatSendMsgAsync extends AsyncTask<Void, Void, Void> {
    private Pair<FlagOnlyModel, Integer> chatApiModelIntegerPair;
    private String url;
    private String msgSent;
    private WeakReference<TouriezChatActivity> weakAct;

    private ChatSendMsgAsync(WeakReference<TouriezChatActivity> weakAct, String url, String msgSent) {
      this.weakAct = weakAct;
      this.url = url;
      this.msgSent = msgSent;
    }

    @Override
    protected Void doInBackground(Void... params) {
      this.chatApiModelIntegerPair = Core.getInstance(true).getAppService().postChatMessage(this.url, this.msgSent);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      TouriezChatActivity activity = weakAct.get();

      // The button and field are re-enabled and the field cleared on every outcome, so the typed
      // text is gone even when the post fails.
      if (activity != null) {
        (activity).msgSendButton.setEnabled(true);
        (activity).msgSendButton.setAlpha(1.0f);
        (activity).msgInputText.setKeyListener((activity).mKeyListener);

        (activity).clearInputField();

        // No row is added here; a successful post starts an unread fetch with error reporting on.
        if (this.chatApiModelIntegerPair.second == 200) {
          (activity).requestUnread(null, true, false);
        } else if (this.chatApiModelIntegerPair.second == 107) {
          AppService.showRefreshDialog();
        } else if (this.chatApiModelIntegerPair.second == 108) {
          AppService.refreshToHomeModeT();
        } else {
          String toast_msg;
          if (this.chatApiModelIntegerPair.second == 102) {
            toast_msg = activity.lgm.getMessages(true).getNo_internet_found();
          } else {
            toast_msg = activity.lgm.getMessages(true).getError();
          }

          Snackbar.make((activity).activityContainer, toast_msg, Snackbar.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Looks the field up again; it is the same view as msgInputText.
   */
  void clearInputField() {
    android.widget.EditText chat_input_msg;
    chat_input_msg = findViewById(R.id.chat_input_msg);

    chat_input_msg.setText("");
  }

  /**
   * Called after every full load. It installs the pull listener, whose fetch shows no dialog and
   * reports no errors, and hides the loading spinner.
   */
  void postinitAPI() {
    setChatPullListener(new TouriezShareActivity.ChatPullListener() {
      @Override
      public void onChatPull() {
        requestUnread(null, false, false);
      }
    });

    progressBar.setVisibility(View.GONE);
  }

  /**
   * The parameter order differs from the task's constructor, which takes showProgress before
   * clearInput.
   */
  void requestUnread(ProgressDialog progress, boolean clearInput, boolean showProgress) {
    new ChatHistoryUnreadAsync(progress, showProgress, clearInput, weakAct).execute();
  }

  boolean seeTranslation = false;
  /**
   * Created in onCreate and shared by the language and translation tasks.
   */
  ProgressDialog progress;

  @Override
  public void onBackPressed() {
        // The first back press closes an open language list; only after that does back leave the
        // screen.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

  /**
   * Applies the title, icon and input bar from the stored live chat flag, then fetches unread
   * messages when the count is above zero and this is not the first resume. On the first resume,
   * the load started by onCreate already covers it.
   */
  void resumeResc() {
    LinearLayout linearLayout;
    linearLayout = findViewById(R.id.chat_input_ly);

    if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()) {

      setTitle(lgm.getTitles(true).getLive_chat());
      linearLayout.setVisibility(View.VISIBLE);
      setIcon(R.drawable.chat_livechat_topbanner);
    }
    else {
      setTitle(lgm.getTitles(true).getInbox());
      linearLayout.setVisibility(View.GONE);
      setIcon(R.drawable.chat_inbox_topbanner);
    }

    if(Core.getInstance(true).getDataHolder().getChatUnreadTotal() > 0 && runPageOnce) {
      requestUnread(null, false, false);
    }
    // Set after the check, so the first resume never fetches; setting it also arms the time change
    // receiver.
    runPageOnce = true;
  }
}
