/*
 * Shows one chat conversation and keeps it current. On start it loads the history, first
 * registering as a guest when the launching intent asks for that, and fills msgDtoList, the list
 * the adapter draws from. A sent message appears at once as a placeholder row keyed by a
 * millisecond timestamp. The server's version replaces it on success, and after three failed
 * attempts it is removed. A chat web socket delivers new messages, delivery updates and full
 * history. It is reopened when a network comes back or after a 5 second delay, up to ten times.
 * Photo attachments pass through gallery or camera, then a preview, then compression on a single
 * background thread. Each change to msgDtoList is made on the main thread, through AsyncTask
 * completion or runOnUiThread.
 */
package my.altetia.altetia.activity.chat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.CallListActivity;
import my.altetia.altetia.activity.HelpActivity;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.adapter.ChatAppMsgAdapter;
import my.altetia.altetia.adapter.GoogleTranslateListAdapter;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.CallSetting;
import my.altetia.altetia.core.CompressImagesTask;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.WSChat;
import my.altetia.altetia.model.CallExtensionsModel;
import my.altetia.altetia.model.FlagOnlyModel;
import my.altetia.altetia.model.ImageAttachment;
import my.altetia.altetia.model.SocialMediaLinkModel;
import my.altetia.altetia.model.TempImgFile;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.VoiceCallModel;
import my.altetia.altetia.model.chat.ChatData;
import my.altetia.altetia.model.chat.ChatHistoryApiModel;
import my.altetia.altetia.model.chat.ChatItem;
import my.altetia.altetia.model.chat.ChatModel;
import my.altetia.altetia.model.chat.ChatSendModel;
import my.altetia.altetia.model.chat.Languages;
import my.altetia.altetia.utils.ChatItemUtils;
import my.altetia.altetia.utils.EditTextPlus;
import my.altetia.altetia.utils.PermissionManager;
import my.altetia.altetia.utils.PickPhotoUtils;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class ChatActivity extends CoreActivity implements View.OnClickListener {

    /**
     * Bound in resumeResc, so it stays null until the first onResume. ChatHistoryAsync stops early
     * while it is null.
     */
    ImageView iv_qr;
    ImageView iv_call;
    RecyclerView msgRecyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Replaced by a new instance on every call to startWebScoketChat. The socket's open state is
     * read through WSChat's static methods, not through this field.
     */
    WSChat wsChat;
    public MenuItem callItem;
    /**
     * Labels from the cached timeline model. Every user-facing title, hint and error text in this
     * activity comes from here, so it must be set before initRecyc runs.
     */
    public TimeLineApiModel.LangModel lgm;
    /**
     * The same list instance is handed to ChatAppMsgAdapter. Every add, set, remove or clear here
     * must be followed by a matching notify call, or the view and the data fall out of step.
     */
    List<ChatAppMsgDTO> msgDtoList;
    ChatAppMsgAdapter chatAppMsgAdapter;
    /**
     * Stays null until a history load succeeds. Until then sendChatMsg adds no placeholder and
     * sends nothing.
     */
    String send_url;
    /**
     * The room number from the chat data. It is used as the sender of each local placeholder row.
     */
    private String msgSender;
    ProgressBar progressBar;
    EditTextPlus msgInputText;
    private ImageView msgSendButton;
    private ImageButton btnAttacth;
    private ImageButton btnPickPhoto;
    private ImageButton btnTakePhoto;
    /**
     * A single worker thread, so attachment compressions run one at a time in the order they were
     * queued.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Swaps the send button and the attach button by input length. Text of length 2, for example,
     * shows send and hides attach; clearing the field to length 0 reverses this.
     */
    TextWatcher inputChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            int containLength = s.toString().length();
            msgSendButton.setVisibility(containLength > 0 ? View.VISIBLE : View.GONE);
            btnAttacth.setVisibility(containLength > 0 ? View.GONE : View.VISIBLE);

        }
    };
    /**
     * One dialog shared by the translation, language-selection and social-report tasks. Each task
     * shows it before starting and hides it when done.
     */
    ProgressDialog progress;
    KeyListener mKeyListener;
    /**
     * Set from the CONTINUE_AS_GUEST extra. It makes initRecyc run guest registration before
     * loading the history.
     */
    boolean asGuest;
    /**
     * Stays false until resumeResc first runs. Until then the time-change receiver ignores every
     * broadcast.
     */
    boolean runPageOnce;
    /**
     * Set by a clock, date or zone change. While it is true, a displayItems call without
     * refreshAll is dropped and a forced reload runs instead. It is cleared only after a
     * refreshAll display that had history to show.
     */
    boolean needRefreshAll = false;
    ImageView imgViewChangeLang;
    /**
     * translationUrl, translationMsg and translationPosition hold a translation request that has
     * to wait until a chat language is chosen. SelectChatLanguageAsync replays them.
     */
    private String translationUrl;
    private String translationMsg;
    private int translationPosition;
    /**
     * Stays null until a history load succeeds. While it is null, tapping the translate icon only
     * shows a snackbar.
     */
    List<Languages> googleLanguageList;
    RecyclerView recyclerView;
    GoogleTranslateListAdapter adapter;
    private String languageName;
    /**
     * True when the server reports an empty chat language. translateMsg then opens the language
     * list instead of translating.
     */
    boolean chatLangNotSelected;
    /**
     * Index of the entry last tapped in the language list. SelectChatLanguageAsync removes that
     * index when it moves the choice to the top.
     */
    private int languagePos;
    boolean seeTranslation = false;
    /**
     * Marks that a translation is waiting for a language choice. SelectChatLanguageAsync resets it
     * and runs the saved translation.
     */
    private boolean isAlreadyClickTranslate = false;
    /**
     * The language code handed from the list's click handler to SelectChatLanguageAsync. Being
     * static, it is shared by every instance of this activity.
     */
    private static String langCode;
    /**
     * Set in onStop. The next onResume then reports the chat window as open again and clears
     * notifications.
     */
    private boolean fromBackground = false;
    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;
    /**
     * ACTION_TIME_TICK is registered too, but only the three change actions pass the check below.
     * The per-minute ticks therefore do nothing.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (runPageOnce && action != null) {
                if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                    needRefreshAll = true;
                    // A forced reload clears the list and rebuilds it from server data, so times
                    // already on screen are formatted again after the change.
                    new ChatHistoryAsync(weakAct, true).execute();
                }
            }
        }
    };

    /**
     * Tracks whether the pick-photo and take-photo buttons are shown. setupAttachmentMenu flips
     * it.
     */
    private boolean isAddAttachmentShowing = false;
    /**
     * Background tasks hold this weak reference instead of the activity itself. Each one checks
     * get() for null before it touches any views.
     */
    private WeakReference<ChatActivity> weakAct = new WeakReference<>(this);

    /**
     * Time of the last accepted QR tap, on the elapsedRealtime clock. resumeResc uses it to ignore
     * taps within 3000 ms.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lgm is read first because initRecyc and the snackbar below both need its labels.
        super.onCreate(savedInstanceState);

        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean("CONTINUE_AS_GUEST", false)) {
                asGuest = true;
            }
            if (extras.getBoolean("CHAT_SHOW_LOGIN_SUCCESS", false)) {
                Snackbar.make(findViewById(android.R.id.content), lgm.getMessages().getLogin_successful(), Snackbar.LENGTH_LONG).show();
            }
        }
        // Sets the content view, wires the widgets and starts the first history or guest request.
        // The views used later in onCreate only exist after this call.
        initRecyc();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_TICK);
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        iFilter.addAction(Intent.ACTION_DATE_CHANGED);
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, iFilter);
        progress = new ProgressDialog(this);
        // Other code reads this flag to decide whether incoming messages should reset the unread
        // count. onStop sets it back to false.
        Core.getInstance().getDataHolder().setChatVisible(true);


        //reconnect the chat web socket when a network becomes available
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!WSChat.isChatWebSocketOpen()) {
                    startWebScoketChat();
                }
            }

            @Override
            public void onLost(Network network) {
                setUpChatDisconnected();
            }
        };
        connectivityManager =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback needs API 24. Older versions use a request that matches
        // any network with internet capability.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        else
        {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }

        // Uses the cached voice-call model so the call icon is set at once. ChatHistoryAsync calls
        // initVoiceCall again with fresh server data.
        initVoiceCall(Core.getInstance().getDataHolder().getTimeLineApiModel().getVoiceCallChatModel().getVoiceCallModel());

    }

    @Override
    public void onDestroy() {
        // Teardown removes the receiver and network callback, closes the socket, and resets the
        // retry count and disconnected flag so the next chat screen starts clean. The executor is
        // shut down last.
        super.onDestroy();
        unregisterReceiver(receiver);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        WSChat.closeChatWebSocketConnection();
        Core.getInstance().getDataHolder().setWSChatRetry(0);
        Core.getInstance().getDataHolder().setWSChatHasDisconnected(false);
        shutdownAndAwaitTermination(executorService);
    }

    /**
     * Two-phase shutdown. It stops new work, waits up to 60 seconds for queued compressions, then
     * cancels running ones and waits up to 60 seconds more. If the waiting thread is interrupted,
     * it cancels at once and sets the interrupt flag again for callers.
     */
    private void shutdownAndAwaitTermination(ExecutorService pool) {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                    Log.e("hole", "Pool did not terminate");
                }
            }
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds the chat screen and starts the first load. The message list is stacked from the end
     * so the newest row sits at the bottom.
     */
    void initRecyc() {
        setContentView(R.layout.activity_chat_app);
        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());
        altetia.setVisibility(View.GONE);
        chatCountLabel.setVisibility(View.GONE);
        msgRecyclerView = findViewById(R.id.chat_recycler_view);
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list itself.
        msgRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        // When there are few messages, they sit at the bottom near the input instead of at the
        // top.
        linearLayoutManager.setStackFromEnd(true);
        msgRecyclerView.setLayoutManager(linearLayoutManager);


        msgDtoList = new ArrayList<>();
        imgViewChangeLang = findViewById(R.id.action_translate);
        // Shows or hides the language list. Before any history load, recyclerView is still null,
        // so nothing toggles.
        imgViewChangeLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        msgInputText = findViewById(R.id.chat_input_msg);
        // Guesses whether the soft keyboard is up from how far the input sits above the bottom of
        // the screen. For example, a 2000 px display with the input at y 1100 gives 900, which is
        // more than 200 dp (550 px at density 2.75), so the cursor shows. At y 1850 the gap is 150
        // and the cursor hides.
        msgInputText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                msgInputText.getLocationOnScreen(location);
                int y = location[1];
                Point size = new Point();
                // getRealSize includes the system bars, so the gap is measured to the physical
                // bottom of the screen.
                getWindowManager().getDefaultDisplay().getRealSize(size);
                int height = size.y;
                int keyboardSize = height - y;

                if (keyboardSize > dpToPx(200)) {
                    msgInputText.setCursorVisible(true);
                } else {
                    msgInputText.setCursorVisible(false);
                }
            }
        });
        // Replaces any input filters already set on the field with the emoji-excluding one.
        msgInputText.setFilters(new InputFilter[]{new Utils.EmojiExcludeFilter()});
        msgInputText.setHint(lgm.getTitles().getGe_type_message_here());
        mKeyListener = msgInputText.getKeyListener();
        SharedPreferences sp = getSharedPreferences("altetia_chat", MODE_PRIVATE);
        // Restores a draft that sendChatMsg saved when there was no network. The text is set
        // before the watcher is added, so this restore does not trigger afterTextChanged.
        String savedUnsendChat = sp.getString("savedUnsendChat", "");
        msgInputText.setText(savedUnsendChat);
        msgInputText.addTextChangedListener(inputChangeListener);
        msgSendButton = findViewById(R.id.chat_send_msg);
        msgSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChatMsg(false, null);
            }
        });

        // The adapter receives msgDtoList itself, so later changes to the list show up through
        // notify calls.
        chatAppMsgAdapter = new ChatAppMsgAdapter(msgDtoList, lgm.getTitles().getToday(), false, this);
        msgRecyclerView.setAdapter(chatAppMsgAdapter);
        // No item animator, so replacing a placeholder row with the server version does not play a
        // change animation.
        msgRecyclerView.setItemAnimator(null);


        ((LinearLayout) findViewById(R.id.chat_input_ly)).setVisibility(View.INVISIBLE);
        // The progress bar stays visible until postinitAPI hides it after the first load
        // completes.
        progressBar = findViewById(R.id.activity_chat_progress_bar);
        // A guest first registers through ChatContinueAsGuestAsync, which then starts the same
        // history load on success.
        if (asGuest) {
            new ChatContinueAsGuestAsync(weakAct).execute();
        } else {
            new ChatHistoryAsync(weakAct, false).execute();
        }

        //Gallery
        btnAttacth = findViewById(R.id.btn_attach);
        btnPickPhoto = findViewById(R.id.btn_pick_photo);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        btnAttacth.setOnClickListener(this);
        btnPickPhoto.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
    }

    /**
     * Shows the call icon only when the model allows it. With one extension, a tap calls that
     * extension directly. With more than one, it opens the call list if there is a network. With
     * zero, a tap does nothing.
     */
    void initVoiceCall(final VoiceCallModel voiceCallModel) {
        iv_call = findViewById(R.id.action_call);
//        turn on voiceCall
        if (voiceCallModel.isShow()) {
            iv_call.setVisibility(View.VISIBLE);
            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int totalCall = voiceCallModel.getTotal_extensions();
                    //single = only 1 data  do call directly

                    if (totalCall == 1) {
                        // Only index 0 is read here, because the total is exactly one on this
                        // branch.
                        CallExtensionsModel callNum = voiceCallModel.getCallExtensions().get(0);
                        // Passes a new ArrayList built from the extension's list, not the model's
                        // list itself.
                        shareCall(callNum.getId(), Core.getInstance().getDataHolder().getIsHotelApiModel().getCaller_id_name(), new ArrayList<>(callNum.getList()), 1);
                    }
                    //multiple = >1 data will open the call list
                    else if (totalCall > 1) {

                        if (Utils.haveNetworkConnection(weakAct.get())) {

                            Intent intent = new Intent(ChatActivity.this, CallListActivity.class);
                            startActivity(intent);
                        } else {
                            Snackbar.make(activityContainer, lgm.getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                }
            });

        } else {
            iv_call.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 100 links to onRequestPermissionsResult, which calls this method again after a
     * grant. If the device has no images, nothing opens. Otherwise the list goes through the
     * shared data holder and the result comes back as request 1001.
     */
    private void pickPhoto() {
        if (!PermissionManager.isHasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionManager.requestPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, 100);
        } else {
            List<ImageAttachment> imgList = new PickPhotoUtils().getAllShownImagesPath(ChatActivity.this);
            if (imgList.size() > 0) {
                Core.getInstance().getDataHolder().setImgGalleryList(imgList);
                startActivityForResult(new Intent(this, GalleryActivity.class), 1001);

            }
        }
    }

    /**
     * Request code 300 is handled in onRequestPermissionsResult. The camera result comes back as
     * request 1003.
     */
    private void openCamera() {
        if (!PermissionManager.isHasPermission(this, android.Manifest.permission.CAMERA)) {
            PermissionManager.requestPermission(this, android.Manifest.permission.CAMERA, 300);
        } else {
            startActivityForResult(new Intent(this, CameraActivity.class), 1003);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the open language list first. Only a second press leaves the activity.
        if (recyclerView != null) {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Despite its name, this method starts no task; it only chooses and opens a screen. A source
     * of "12" opens the link in HelpActivity's web mode 3, and any other source opens
     * ChatLinkActivity. Without a network, only a snackbar is shown.
     */
    public void callChatLinkAsync(String chat_link, String source) {
        if (Utils.haveNetworkConnection(weakAct.get())) {

            if(source.equals("12")) {
                Intent intent = new Intent(ChatActivity.this, HelpActivity.class);
                intent.putExtra("BROWSE_WEB", 3);
                intent.putExtra("TRIP_URL", chat_link);
                startChildActivity(intent);
            }
            else {
                Intent intent = new Intent(ChatActivity.this, ChatLinkActivity.class);
                intent.putExtra("CHAT_LINK", chat_link);
                startChildActivity(intent);
            }

        } else {
            Snackbar.make(findViewById(android.R.id.content), lgm.getMessages().getNo_internet_found(), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the full chat history off the main thread and applies it to the activity afterwards.
     * forceRefresh is passed to displayItems as refreshAll, so a forced load clears the list
     * before refilling it.
     */
    static class ChatHistoryAsync extends AsyncTask<Void, Void, Void> {
        private Pair<ChatHistoryApiModel, Integer> chatApiModelIntegerPair;
        private WeakReference<ChatActivity> weakAct;
        private boolean forceRefresh;

        ChatHistoryAsync(WeakReference<ChatActivity> weakAct, boolean forceRefresh) {
            this.weakAct = weakAct;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            // Runs on the AsyncTask worker thread. Only the response pair is stored here; all view
            // work waits for onPostExecute.
            chatApiModelIntegerPair = cloudJoe.getChatHistory(false, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The activity may already be gone. In that case the result is dropped.
            ChatActivity activity = weakAct.get();
            if (activity != null) {
                // On status 200, notifications are cleared, the unread count is reset, and the
                // server's live-chat flag, language list, room number and voice-call model are
                // stored before the messages are drawn.
                if (chatApiModelIntegerPair.second == 200) {
                    ChatItemUtils.clearNotif(activity);
                    Core.getInstance().getDataHolder().setChatUnreadTotal(0);
                    ChatData chatData = chatApiModelIntegerPair.first.getChat().getChatData();
                    Core.getInstance().getDataHolder().getIsHotelApiModel().setEnable_live_chat(chatData.isEnable_live_chat());
                    activity.googleLanguageList = chatApiModelIntegerPair.first.getChat().getLanguages();

                    // An empty chat language marks the language as not yet chosen. The
                    // subscription flag decides whether translation is offered.
                    activity.setupChatLanguage(
                            chatApiModelIntegerPair.first.getChat().getChat_language(),
                            chatApiModelIntegerPair.first.getChat().isTranslation_subscription()
                    );

                    Core.getInstance().getDataHolder().setRoom_no(chatData.getRoom_no());
                    Core.getInstance().getDataHolder().setVoiceCallModel(chatApiModelIntegerPair.first.getChat().getVoicecall());
                    // Runs again here so the call icon follows the server's latest voice-call
                    // settings.
                    activity.initVoiceCall(Core.getInstance().getDataHolder().getVoiceCallModel());
                    CallSetting.getInstance().setInfo(activity.getApplicationContext());
                    // isSendMsg is false, so the adapter is refreshed in full only when
                    // forceRefresh is true. Otherwise each row was already announced by addMsg.
                    activity.displayItems(chatApiModelIntegerPair.first.getChat(), false, forceRefresh);
                    LinearLayout msgInputLy = activity.findViewById(R.id.chat_input_ly);
                    EditText editText = activity.findViewById(R.id.chat_input_msg);
                    // Leaving here also skips postinitAPI and setGoogleLanguageListAdapter at the
                    // end of this method.
                    if (activity.iv_qr == null) return;
                    // With live chat enabled, the QR button, the live-chat title and icon, and an
                    // enabled input row are shown. Otherwise the screen becomes a read-only inbox:
                    // input hidden and disabled, keyboard closed.
                    if (Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()) {
                        activity.iv_qr.setVisibility(View.VISIBLE);
                        activity.setIcon(R.drawable.chat_livechat_toolbar);
                        activity.setTitle(activity.lgm.getTitles().getLive_chat());
                        msgInputLy.setVisibility(View.VISIBLE);
                        //enable chat
                        if (!editText.isEnabled())
                            editText.setEnabled(true);
                    } else {
                        // disable chat
                        activity.iv_qr.setVisibility(View.GONE);
                        activity.setIcon(R.drawable.chat_inbox_toolbar);
                        activity.setTitle(activity.lgm.getTitles().getInbox());
                        msgInputLy.setVisibility(View.GONE);
                        editText.setEnabled(false);
                        activity.hideKeyboard();
                    }

                } else if (chatApiModelIntegerPair.second == 107) {
                    // Status 107 shows the refresh dialog and 108 switches to home mode. Neither
                    // shows a snackbar.
                    AppService.showRefreshDialog();
                } else if (chatApiModelIntegerPair.second == 108) {
                    AppService.refreshToHomeMode();
                } else {
                    // Status 102 selects the no-internet text. Any other status selects the
                    // generic error.
                    String msg = (chatApiModelIntegerPair.second == 102) ?
                            activity.lgm.getMessages().getNo_internet_found() :
                            activity.lgm.getMessages().getError();
                    Snackbar.make(activity.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                }
                // Runs for every outcome that reaches this point, so the progress bar hides even
                // after an error.
                activity.postinitAPI();
                // The language list adapter is rebuilt on every load, using whatever
                // googleLanguageList holds at that moment.
                activity.setGoogleLanguageListAdapter();
            }

        }
    }

    /**
     * Registers the user as a guest. On success it chains into ChatHistoryAsync, which then hides
     * the progress bar. On failure it hides the bar itself, reports the status the same way the
     * history load does, and calls postinitAPI.
     */
    static class ChatContinueAsGuestAsync extends AsyncTask<Void, Void, Void> {
        private Pair<FlagOnlyModel, Integer> chatApiModelIntegerPair;
        private WeakReference<ChatActivity> weakAct;

        ChatContinueAsGuestAsync(WeakReference<ChatActivity> weakAct) {
            this.weakAct = weakAct;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            chatApiModelIntegerPair = cloudJoe.postContinueAsGuest();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ChatActivity activity = weakAct.get();
            if (activity != null) {
                if (chatApiModelIntegerPair.second == 200) {
                    new ChatHistoryAsync(weakAct, false).execute();

                } else {
                    activity.progressBar.setVisibility(View.GONE);
                    if (chatApiModelIntegerPair.second == 107) {
                        AppService.showRefreshDialog();
                    } else if (chatApiModelIntegerPair.second == 108) {
                        AppService.refreshToHomeMode();
                    } else {
                        String msg = (chatApiModelIntegerPair.second == 102) ?
                                activity.lgm.getMessages().getNo_internet_found() :
                                activity.lgm.getMessages().getError();
                        Snackbar.make(activity.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                    }
                    activity.postinitAPI();
                }
            }
        }
    }

    /**
     * Merges a ChatModel into the list. With refreshAll, the list is cleared first. Without it, a
     * pending needRefreshAll drops this call and starts a forced reload, whose result comes back
     * with refreshAll true. For example, three history items with neither flag set append three
     * rows, each through notifyItemInserted, and scroll to index 2.
     */
    synchronized void displayItems(ChatModel chatModel, boolean isSendMsg, boolean refreshAll) {
        if (chatModel == null) return;
        if (refreshAll) {
            msgDtoList.clear();
        } else if (needRefreshAll) {
            new ChatHistoryAsync(weakAct, true).execute();
            return;
        }

        // send_url and msgSender are stored even when the history is empty, so sending works in a
        // new chat.
        send_url = chatModel.getChatData().getSend_message_url();
        msgSender = chatModel.getChatData().getRoom_no();

        // With an empty history nothing below runs, so needRefreshAll keeps its value and no
        // scroll happens.
        if (chatModel.getChatHistory().size() > 0) {
            for (ChatItem item : chatModel.getChatHistory()) {
                addMsg(item);
            }
            // The full notify is needed after a clear, because clear() removed rows without
            // telling the adapter.
            if (isSendMsg) {
                chatAppMsgAdapter.notifyDataSetChanged();
            } else if (refreshAll) {
                chatAppMsgAdapter.notifyDataSetChanged();
                needRefreshAll = false;
            }

            // Scrolls to the newest row, the last index, after the rows are added.
            msgRecyclerView.scrollToPosition(msgDtoList.size() - 1);
        }
    }

    /**
     * An outbound value of 1 becomes a sent row and 0 a received row. Any other value leaves the
     * type as an empty string. Each row is appended and announced on its own.
     */
    private synchronized void addMsg(ChatItem chatItem) {
        String msgType = "";
        if (chatItem.getOutbound() == 1) {
            msgType = "MSG_TYPE_SENT";
        } else if (chatItem.getOutbound() == 0) {
            msgType = "MSG_TYPE_RECEIVED";
        }
        // Time text comes from ChatItemUtils, based on the item's created_at value.
        String time = ChatItemUtils.getChatTime(chatItem.getCreated_at());
        ChatAppMsgDTO chatMsgModel =
                new ChatAppMsgDTO(
                        msgType,
                        chatItem.getChat_details(),
                        chatItem.getChat_details_translation(),
                        time,
                        chatItem.getSend_by(),
                        chatItem.getChat_type(),
                        chatItem.getUrl(),
                        chatItem.getTranslation_url(),
                        chatItem.getDay(),
                        chatItem.isSame_language(),
                        chatItem.isOwn_chat(),
                        chatItem.getSocial_media(),
                        chatItem.getMessage_link(),
                        chatItem.getRead_status(),
                        chatItem.getId(),
                        "",
                        ""
                );
        msgDtoList.add(chatMsgModel);
        int msgPos = msgDtoList.size() - 1;
        chatAppMsgAdapter.notifyItemInserted(msgPos);
    }

    /**
     * Sends one message and handles the reply on the main thread. count is the number of failed
     * attempts so far. tempMsgId is the placeholder's key, used to find its row wherever that row
     * is now. newMsgPosition is passed along on retries but is not used to find the row.
     */
    static class ChatSendMsgAsync extends AsyncTask<Void, Void, Void> {
        private Pair<ChatSendModel, Integer> chatApiModelIntegerPair;
        private WeakReference<ChatActivity> weakAct;
        private String url;
        private String msgSent;
        private int newMsgPosition;
        private int count;
        private long tempMsgId;
        private boolean isAttachment;
        private TempImgFile tmpImgFile;

        private ChatSendMsgAsync(WeakReference<ChatActivity> weakAct, String url, String msgSent, int newMsgPosition, int count, long tempMsgId, boolean isAttachment, @Nullable TempImgFile tmpImgFile) {
            this.weakAct = weakAct;
            this.url = url;
            this.msgSent = msgSent;
            this.newMsgPosition = newMsgPosition;
            this.count = count;
            this.tempMsgId = tempMsgId;
            this.isAttachment = isAttachment;
            this.tmpImgFile = tmpImgFile;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            // An attachment is sent as the compressed temporary file together with the text read
            // at send time.
            chatApiModelIntegerPair = cloudJoe.sendChatMessage(url, msgSent, isAttachment, tmpImgFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ChatActivity activity = weakAct.get();
            if (activity != null) {
                if (chatApiModelIntegerPair.second == 200) {

                    // Replaces the placeholder found by tempMsgId, because rows may have moved
                    // since the send.
                    for (int i = 0; i < activity.msgDtoList.size(); i++) {
                        if (activity.msgDtoList.get(i).getMsgId() == tempMsgId) {
                            activity.updateMsg(chatApiModelIntegerPair.first.getChat_detail(), i);
                            break;
                        }
                    }
                    // After each successful send, while the rate prompt has not yet been shown,
                    // any pending rate-me timer is cancelled and the prompt is started at once.
                    if (Core.getInstance().getDataHolder().isRateMeShowed() == false) {
                        if (AltetiaApplication.getInstance().getRateMeTimer() != null) {
                            AltetiaApplication.getInstance().getRateMeTimer().cancel();
                        }

                        Utils utils = new Utils();
                        utils.rateMyApps(activity);
                    }
                } else if (chatApiModelIntegerPair.second == 107 || chatApiModelIntegerPair.second == 108) {
                    // Status 107 and 108 both switch to home mode and end the retries. The
                    // placeholder row stays in the list.
                    AppService.refreshToHomeMode();
                } else {

                    // Stores a flag that a send failed, for code that reads the altetia_chat
                    // preferences.
                    SharedPreferences sp = activity.getSharedPreferences("altetia_chat", MODE_PRIVATE);
                    SharedPreferences.Editor Ed = sp.edit();
                    Ed.putBoolean("showChatErrorDialog", true);
                    Ed.apply();

                    // Worked count: the first send starts at 0. The first failure raises it to 1
                    // and retries, the second to 2 and retries, the third to 3. That shows the
                    // error dialog and removes the placeholder, so there are three attempts in
                    // all.
                    count++;
                    if (count >= 3) {
                        ChatItemUtils.errorSendChatDialog();
                        // Found by tempMsgId, so the right row is removed even if rows before it
                        // were added or removed.
                        for (int i = 0; i < activity.msgDtoList.size(); i++) {
                            if (activity.msgDtoList.get(i).getMsgId() == tempMsgId) {
                                activity.msgDtoList.remove(i);
                                activity.chatAppMsgAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    } else {
                        // A fresh task is needed because an AsyncTask instance can run only once.
                        // It carries the same tempMsgId so success or removal still finds the
                        // placeholder.
                        new ChatSendMsgAsync(weakAct, url, msgSent, newMsgPosition, count, tempMsgId, isAttachment, tmpImgFile).execute();
                    }
                }
            }
        }
    }


    /**
     * Reopens the socket if it is closed, then adds a local placeholder row, clears the input and
     * saved draft, and starts ChatSendMsgAsync. An image send also takes the current text, so when
     * several images are queued, only the first carries typed text; the ones after it read the
     * field already cleared. Without a network, the current text is saved as a draft instead.
     */
    private void sendChatMsg(boolean isImgAttached, TempImgFile tmpImgFile) {
        SharedPreferences sp = getSharedPreferences("altetia_chat", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (Utils.haveNetworkConnection(weakAct.get())) {

            // The socket is only restarted when it is closed, so an open connection is never
            // replaced here.
            if (WSChat.isChatWebSocketOpen()) {

            } else startWebScoketChat();

            String msgInput = msgInputText.getText().toString().trim();
            // Blank text is dropped unless an image is attached. An image may be sent with empty
            // text.
            if (!isImgAttached && TextUtils.isEmpty(msgInput)) return;

            // Before any history load, send_url is null and the message is silently not sent. The
            // typed text stays in the field.
            if (send_url != null) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate = df.format(c.getTime());
                String day = df2.format(c.getTime());
                // Millisecond timestamp used as the placeholder's message id. ChatSendMsgAsync
                // finds the row by this value.
                long tempId = System.currentTimeMillis();
                ArrayList<ChatItem.SocialMedia> socialMedia = new ArrayList<>();
                // Chat type "25" marks an image row and "0" a text row. The image row carries the
                // compressed file's path so it can show the local picture before the server
                // replies.
                ChatAppMsgDTO msgModel = new ChatAppMsgDTO("MSG_TYPE_SENT", msgInput, "", formattedDate, msgSender, isImgAttached ? "25" : "0", "", "", day, false, true, socialMedia, null, 100, tempId, "", isImgAttached ? tmpImgFile.getPath() : "");
                msgDtoList.add(msgModel);
                int newMsgPosition = msgDtoList.size() - 1;
                chatAppMsgAdapter.notifyItemInserted(newMsgPosition);
                msgRecyclerView.scrollToPosition(newMsgPosition);
                clearInputField();
                // Clears any draft saved earlier by an offline attempt, since this text is now on
                // its way.
                editor.putString("savedUnsendChat", "");
                editor.apply();
                new ChatSendMsgAsync(weakAct, send_url, msgInput, newMsgPosition, 0, tempId, isImgAttached, tmpImgFile).execute();
            }

        } else {
            Snackbar.make(activityContainer, lgm.getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT).show();
            // The draft survives into the next initRecyc, which puts it back in the input.
            editor.putString("savedUnsendChat", msgInputText.getText().toString());
            editor.apply();
        }
    }

    /**
     * Replaces the row at the given index with the server's version of a sent message and redraws
     * only that row. The caller must pass an index inside the list.
     */
    private synchronized void updateMsg(ChatItem chatItem, int newMsgPosition) {

        String time = ChatItemUtils.getChatTime(chatItem.getCreated_at());
        ChatAppMsgDTO chatMsgModel =
                new ChatAppMsgDTO(
                        "MSG_TYPE_SENT",
                        chatItem.getChat_details(),
                        chatItem.getChat_details_translation(),
                        time,
                        chatItem.getSend_by(),
                        chatItem.getChat_type(),
                        chatItem.getUrl(),
                        chatItem.getTranslation_url(),
                        chatItem.getDay(),
                        chatItem.isSame_language(),
                        chatItem.isOwn_chat(),
                        chatItem.getSocial_media(),
                        chatItem.getMessage_link(),
                        chatItem.getRead_status(),
                        chatItem.getId(),
                        "",
                        ""
                );
        msgDtoList.set(newMsgPosition, chatMsgModel);
        chatAppMsgAdapter.notifyItemChanged(newMsgPosition);
    }

    /**
     * Setting empty text runs the watcher, so the send button hides and the attach button shows
     * again.
     */
    void clearInputField() {
        EditTextPlus msgInput = findViewById(R.id.chat_input_msg);
        msgInput.setText("");
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // a view is needed for its window token even when nothing has focus
        if (view == null) {
            view = new View(this);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Reports use of a social media link and opens the target the server returns. It is an inner
     * class because it uses the activity's progress dialog, labels and startActivity.
     */
    public class DoSocialMediaReportApi extends AsyncTask<Void, Void, String> {
        private Pair<SocialMediaLinkModel, Integer> socialMediaIntegerPair;
        private int socialMedia;
        private Context context;
        private String url;

        public DoSocialMediaReportApi(int socialMedia, Context context, String url) {
            this.socialMedia = socialMedia;
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared dialog stays up until onPostExecute runs.
            ProgressDialogUtil.showProgressBar(progress, true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            socialMediaIntegerPair = cloudJoe.sendSocialMediaUsageReport(url);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ProgressDialogUtil.showProgressBar(progress, false);
            if (socialMediaIntegerPair.second == 200) {
                String trip_url = socialMediaIntegerPair.first.getUrl();
                // The regex "\\\\" matches a single backslash, so an escaped value such as a\/b
                // becomes a/b before use.
                final String social_media_url = trip_url.replaceAll("\\\\", "").trim();
                // Type 5 opens a Facebook page by id, and type 6 opens HelpActivity's web mode 6.
                // Any other value does nothing after a successful report.
                switch (socialMedia) {
                    case 5:
                        String pageId = socialMediaIntegerPair.first.getId();
                        NavigateToFB(context, social_media_url, pageId);
                        break;
                    case 6:
                        Intent tripIntent = new Intent(context, HelpActivity.class);
                        tripIntent.putExtra("BROWSE_WEB", 6);
                        tripIntent.putExtra("SM_TRIP_URL", social_media_url);
                        startActivity(tripIntent);

                        break;
                }
            } else {
                final String error_msg =
                        (socialMediaIntegerPair.second == 102) ?
                                lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError();
                Snackbar.make(findViewById(android.R.id.content), error_msg, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the three attachment buttons. The send button and the translate icon have their
        // own listeners.
        if (v.getId() == R.id.btn_attach) {
            setupAttachmentMenu();
        } else if (v.getId() == R.id.btn_pick_photo) {
            pickPhoto();
        } else if (v.getId() == R.id.btn_take_photo) {
            openCamera();
        }
    }

    /**
     * Flips the attachment menu. When open, the attach icon becomes a close icon, both photo
     * buttons show, and the hint is cleared. Closing restores the icon and the hint.
     */
    private void setupAttachmentMenu() {
        if (isAddAttachmentShowing) {
            btnAttacth.setImageResource(R.drawable.ic_attach);
            btnPickPhoto.setVisibility(View.GONE);
            btnTakePhoto.setVisibility(View.GONE);
            msgInputText.setHint(lgm.getTitles().getGe_type_message_here());
            isAddAttachmentShowing = false;
        } else {
            btnAttacth.setImageResource(R.drawable.ic_close);
            btnPickPhoto.setVisibility(View.VISIBLE);
            btnTakePhoto.setVisibility(View.VISIBLE);
            msgInputText.setHint("");
            isAddAttachmentShowing = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // After a grant, pickPhoto or openCamera runs again and now passes its permission check. A
        // denial or a cancelled request, which gives empty results, shows a snackbar.
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    pickPhoto();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permission_read_denied, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case 300:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.permission_camera_denied, Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored state is not reused. The app restarts through Splash with extras that point it
        // to the live chat module, and every activity in this task is finished.
        Intent NotificationParsingIntent = new Intent(getApplicationContext(), Splash.class);
        NotificationParsingIntent.putExtra("notification", true);
        NotificationParsingIntent.putExtra("notification_module", "live chat");
        NotificationParsingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startChildActivity(NotificationParsingIntent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Collects every image row (chat type "25") into the data holder so DisplayPhotoActivity can
     * page through them. chatID tells it which image to open first. The tapped view drives the
     * shared-element transition named imgChat. Null rows are skipped.
     */
    public void goToDisplayImg(View view, long chatID) {
        List<ChatAppMsgDTO> appMsgDTOList = new ArrayList<>();
        for (ChatAppMsgDTO m : msgDtoList){
            if (m!= null){
                if(m.getMsgChatType().equals("25"))
                    appMsgDTOList.add(m);
            }

        }
        Core.getInstance().getDataHolder().setChatImgList(appMsgDTOList);
        Intent intent = new Intent(ChatActivity.this, DisplayPhotoActivity.class);
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "imgChat");
        intent.putExtra("viewOnly", true);
        intent.putExtra("chatId", chatID);
        startActivity(intent, options.toBundle());
    }

    /**
     * Remembers which source started the current preview, so a cancelled preview can go back to
     * the camera or the gallery.
     */
    private boolean fromCamera;

    // Opens the preview of the selected attachments
    public void goToDisplayImg(boolean fromCamera) {
        // The extra is added only for camera previews. Without it, DisplayPhotoActivity gets no
        // fromCamera value.
        this.fromCamera = fromCamera;
        Intent intent = new Intent(ChatActivity.this, DisplayPhotoActivity.class);
        if (fromCamera)
            intent.putExtra("fromCamera", fromCamera);
        // The preview result comes back as request 1002.
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Request 1001 is the gallery result, 1002 the preview result and 1003 the camera result.
        switch (requestCode) {
            case 1001:
                // A gallery result code of 2 switches to the camera.
                if (responseCode == RESULT_OK) {
                    // The gallery result leads to the preview through setUpDisplayImg, which
                    // checks that something was selected.
                    setUpDisplayImg(false);
                } else if (responseCode == 2) {
                    openCamera();
                }
                break;
            case 1002:
                // Each selected image is compressed on the executor and sent as its own message
                // on the UI thread, in selection order. An image whose compression fails is
                // skipped and the rest are still sent.
                if (responseCode == 1) {

                    // The list comes from the shared data holder, where the picker and preview
                    // left the selection.
                    List<ImageAttachment> imgAttachmentList = Core.getInstance().getDataHolder().getImgAttachment();
                    // The size is read once before the loop, because the list is cleared right
                    // after queuing.
                    for (int i = 0, l = imgAttachmentList.size(); i < l; i++) {
                        final ImageAttachment selectedImg = imgAttachmentList.get(i);
                        // Each Runnable captures its own selectedImg, so the clear below does not
                        // affect queued work.
                        final String file_rt = selectedImg.getUri().getPath();
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs on the executor thread, so compression never blocks the
                                    // UI.
                                    final TempImgFile tmpChatFile = new CompressImagesTask(selectedImg).call();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // sendChatMsg touches views and msgDtoList, so it must
                                            // run on the main thread.
                                            sendChatMsg(true, tmpChatFile);
                                        }
                                    });
                                } catch (Exception e) {
                                    // A failed compression is only logged, and that image is never
                                    // sent.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Cleared after queuing so the next pick starts from an empty selection.
                    Core.getInstance().getDataHolder().getImgAttachment().clear();
                } else if (responseCode == 0) {
                    // Response 0 goes back to the source that started the preview.
                    if (fromCamera)
                        openCamera();
                    else
                        pickPhoto();
                }
                break;
            case 1003:
                // Only RESULT_OK moves on. Any other camera result leaves the screen as it is.
                if (responseCode == RESULT_OK) {
                    setUpDisplayImg(true);
                }
                break;
        }
    }

    /**
     * Does nothing when no attachment was selected. Otherwise it toggles the attachment menu,
     * which is open after a pick through its buttons, so it closes, and then opens the preview.
     */
    private void setUpDisplayImg(boolean fromCamera) {
        if (Core.getInstance().getDataHolder().getImgAttachment().size() > 0) {
            setupAttachmentMenu();
            goToDisplayImg(fromCamera);
        }
    }

    /**
     * Called after the first load whatever its outcome. The pull listener clears notifications and
     * resets the unread count only while the chat is visible.
     */
    void postinitAPI() {
        setChatPullListener(new ShareActivity.ChatPullListener() {
            @Override
            public void onChatPull() {
                if (Core.getInstance().getDataHolder().isChatVisible()){
                    ChatItemUtils.clearNotif(weakAct.get());
                    Core.getInstance().getDataHolder().setChatUnreadTotal(0);
                }
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs on every resume. It rebinds the QR button, sets the toolbar and input row from the
     * stored live-chat flag, and enables the time-change receiver.
     */
    void resumeResc() {
        iv_qr = findViewById(R.id.toolbar_qrCode);
        iv_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Worked debounce: a tap accepted at 10000 ms sets the mark. A tap at 11500 is
                // 1500 ms later and is ignored. A tap at 13500 is 3500 ms later and is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 3000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                doLoginOption("ChatAct",400, 1, false, true);
            }
        });
        LinearLayout msgInputLy = findViewById(R.id.chat_input_ly);
        // Uses the stored live-chat flag, so the toolbar is correct before the history reply
        // arrives and updates it again.
        if (Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()) {
            setTitle(lgm.getTitles().getLive_chat());
            msgInputLy.setVisibility(View.VISIBLE);
            iv_qr.setVisibility(View.VISIBLE);
            setIcon(R.drawable.chat_livechat_toolbar);
        } else {
            setTitle(lgm.getTitles().getInbox());
            iv_qr.setVisibility(View.GONE);
            msgInputLy.setVisibility(View.GONE);
            setIcon(R.drawable.chat_inbox_toolbar);
        }
        // From now on, clock and zone broadcasts can trigger a forced reload.
        runPageOnce = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from onStop reports the window as open again. The first resume after
        // onCreate does not make this call.
        if (fromBackground) {
            WSChat.updateChatWindowStatus(WSChat.IN_CHAT_WINDOW);
            fromBackground = false;
            ChatItemUtils.clearNotif(weakAct.get());
        }
        Core.getInstance().getDataHolder().setChatVisible(true);
        // Redraws every row on each resume, for data that may have changed while the screen was
        // hidden.
        chatAppMsgAdapter.notifyDataSetChanged();
        resumeResc();
        // Opening or returning to the chat counts as reading it, so the unread total goes to zero.
        Core.getInstance().getDataHolder().setChatUnreadTotal(0);
    }


    /**
     * Starts a new chat socket and routes its events to the list. Every event that touches views
     * or msgDtoList is posted to the main thread. It is synchronized because the network callback
     * thread and the main thread can both call it.
     */
    private synchronized void startWebScoketChat() {

        wsChat = new WSChat();
        wsChat.startWSChat();
        wsChat.setCallback(new WSChat.WSChatCallback() {

            @Override
            public void onClosedWebsocket() {
                // Reconnects only while this activity is the current one, compared by simple class
                // name, and a network exists. Otherwise a closed socket stays closed.
                if (Core.getInstance().getDataHolder().getCurrentActivity().getClass().getSimpleName().equals("ChatActivity")) {

                    if (Utils.haveNetworkConnection(weakAct.get())) {

                        // Worked retries: counts 0 through 9 each schedule a restart 5 seconds
                        // later and store count plus one. That allows ten restarts. When the count
                        // reaches 10, setUpChatDisconnected resets it to 0 and marks the chat as
                        // disconnected.
                        int retryCount = Core.getInstance().getDataHolder().getWSChatRetry();
                        if (retryCount < 10) {

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again after the delay, because the network callback
                                    // may already have reopened the socket.
                                    if(!WSChat.isChatWebSocketOpen()) {
                                        startWebScoketChat();
                                        Core.getInstance().getDataHolder().setWSChatRetry(retryCount + 1);
                                    }

                                }
                            }, 5000);

                        } else {

                            setUpChatDisconnected();
                        }
                    }
                }

            }

            @Override
            public void onChatHistoryWebsocket(List<ChatItem> chatItemList) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A history event replaces the whole list, so clear is announced before
                        // the rows are added back one by one.
                        msgDtoList.clear();
                        chatAppMsgAdapter.notifyDataSetChanged();
                        for (ChatItem item : chatItemList) {
                            addMsg(item);
                        }
                    }
                });
            }

            @Override
            public void onUserMessage(ChatItem chatItem) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appends the new message and keeps the view scrolled to it.
                        addMsg(chatItem);
                        msgRecyclerView.scrollToPosition(msgDtoList.size() - 1);

                        if (Core.getInstance().getDataHolder().isChatVisible()){
                            Core.getInstance().getDataHolder().setChatUnreadTotal(0);
                        }
                    }
                });


            }

            @Override
            public void onUserDeliveryStatus(ChatItem chatItem) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Matched by server message id. If no row matches, the update is ignored.
                        for (int i = 0; i < msgDtoList.size(); i++) {
                            if (msgDtoList.get(i).getMsgId() == chatItem.getId()) {
                                updateMsg(chatItem, i);
                                break;
                            }
                        }
                    }
                });
            }

            @Override
            public void onGuestRegistered() {

                // A successful guest registration counts as a working connection, so the retry
                // budget and the disconnected flag are reset.
                Core.getInstance().getDataHolder().setWSChatRetry(0);
                if (Core.getInstance().getDataHolder().isWSChatHasDisconnected()) {
                    Core.getInstance().getDataHolder().setWSChatHasDisconnected(false);
                }
            }


        });
    }

    /**
     * Records a lost connection: the retry count goes to 0, the disconnected flag is set, and the
     * id of the newest row is saved. For a send not yet confirmed, that id is the placeholder's
     * temporary timestamp. The list is read on the main thread because this runs from network and
     * socket callbacks.
     */
    private synchronized void setUpChatDisconnected() {
        Core.getInstance().getDataHolder().setWSChatRetry(0);
        Core.getInstance().getDataHolder().setWSChatHasDisconnected(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgDtoList.size() > 0) {
                    Core.getInstance().getDataHolder().setLastChatId(msgDtoList.get(msgDtoList.size() - 1).getMsgId());
                }
            }
        });
    }

    /**
     * Converts using the display density. For example, 200 dp at density 3.0 gives 600 px.
     */
    public float dpToPx(float valueInDp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the return path for onResume and tells the server the user left the chat window.
        fromBackground = true;
        WSChat.updateChatWindowStatus(WSChat.OUTSIDE_CHAT_WINDOW);
        Core.getInstance().getDataHolder().setChatVisible(false);

    }

    /**
     * An empty language string means no chat language is chosen yet. The subscription flag is
     * passed to the adapter. The translate icon is only shown, when subscribed with live chat on,
     * and is never hidden here.
     */
    public void setupChatLanguage(String chatLanguage, boolean isSubscribe) {
        if (!chatLanguage.equals("")) {
            chatLangNotSelected = false; // selected
        } else {
            chatLangNotSelected = true; // not selected
        }
        // subscribe or not
        chatAppMsgAdapter.setTranslationSubscription(isSubscribe);
        if (isSubscribe) {
            if (Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()) {
                imgViewChangeLang.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Binds the language list and its selection handler. Tapping an entry moves the chosen mark to
     * it, redraws, and after a 1000 ms pause hides the list and asks the server to set that
     * language.
     */
    public void setGoogleLanguageListAdapter() {
        recyclerView = findViewById(R.id.google_translate_recycleView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GoogleTranslateListAdapter(this, googleLanguageList, false);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(new GoogleTranslateListAdapter.GoogleTranslateListener() {
            @Override
            public void onGoogleLanguageSelected(int position, View view) {
                languagePos = position;
                final String langCode = googleLanguageList.get(position).getLanguage();
                languageName = googleLanguageList.get(position).getName();

                boolean isChosen = googleLanguageList.get(position).isChosen();

                // Clears only the first chosen entry. This relies on at most one entry being
                // marked at a time.
                for (int i = 0; i < googleLanguageList.size(); i++) {
                    if (googleLanguageList.get(i).isChosen() == true) {
                        googleLanguageList.get(i).setChosen(false);
                        break;
                    }
                }
                googleLanguageList.get(position).setChosen(true);
                adapter.notifyDataSetChanged();
                //smooth select
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.GONE);

                        // Stored in the static field so SelectChatLanguageAsync reads this choice
                        // when it runs.
                        ChatActivity.langCode = langCode;
                        new SelectChatLanguageAsync(weakAct).execute();
                    }

                }, 1000);
            }
        });
    }

    /**
     * Sets the chat language on the server. On success it either runs the waiting translation or
     * reloads the history with the new language. It is an inner class because it updates the
     * activity's language list, adapter and flags directly.
     */
    public class SelectChatLanguageAsync extends AsyncTask<Void, Void, Void> {
        private WeakReference<ChatActivity> weakAct;
        private Pair<TimeLineApiModel, Integer> timeLineApiModelIntegerPair;

        SelectChatLanguageAsync(WeakReference<ChatActivity> weakAct) {
            this.weakAct = weakAct;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.showProgressBar(progress, true);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            // Reads the static langCode when the task runs, so the last choice made before that
            // moment is the one sent.
            timeLineApiModelIntegerPair = cloudJoe.getChatLanguage(
                    langCode,
                    false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ChatActivity activity = weakAct.get();
            if (activity != null) {
                if (timeLineApiModelIntegerPair.second == 200) {

                    // An empty language in the reply leaves chatLangNotSelected as it was.
                    if (!timeLineApiModelIntegerPair.first.getChat_language().equals("")) {
                        chatLangNotSelected = false; // selected
                    }
                    // A translation tap was waiting for this choice. It is replayed with the saved
                    // url, text and row index.
                    if (activity.isAlreadyClickTranslate) {
                        activity.isAlreadyClickTranslate = false;
                        //call translate api
                        new DoTranslateMessageApi(
                                weakAct,
                                activity.translationUrl,
                                activity.translationMsg,
                                activity.translationPosition
                        ).execute();

                        // Moves the chosen language to the top. For example, [en, fr, de] with fr
                        // picked at index 1 becomes [en, de] and then [fr, en, de], with fr marked
                        // chosen.
                        googleLanguageList.remove(languagePos);
                        googleLanguageList.add(0, new Languages(langCode, languageName, true));
                        adapter.notifyDataSetChanged();
                    } else {
                        // refresh the page
                        new ChatHistoryAsync(weakAct, true).execute();

                    }

                } else {
                    // Status 102 selects the no-internet text. Any other failure selects the
                    // generic error.
                    final String msg = (timeLineApiModelIntegerPair.second == 102) ?
                            activity.lgm.getMessages().getNo_internet_found() :
                            activity.lgm.getMessages().getError();

                    Snackbar.make(activity.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                }
            }
            // Runs even when the activity is gone, so the shared dialog is always dismissed.
            ProgressDialogUtil.showProgressBar(progress, false);
        }
    }

    /**
     * Saves the request first, so it can be replayed later. Without a chosen language, the
     * language list opens and the translation waits for SelectChatLanguageAsync. Otherwise it is
     * sent at once.
     */
    public void translateMsg(int postition, String url, String msg) {
        seeTranslation = true;

        translationUrl = url;
        translationMsg = msg;
        translationPosition = postition;


        if (chatLangNotSelected) {
            recyclerView.setVisibility(View.VISIBLE);
            isAlreadyClickTranslate = true;
        } else {
            // just call translate API
            new DoTranslateMessageApi(weakAct, url, msg, postition).execute();
        }
    }

    public void NavigateToFB(Context context, String referenceUrl, String pageId) {
        boolean installed = Utils.isPackageInstalled("com.facebook.katana", context.getPackageManager());
        if (installed) {
            //open the page directly in the Facebook app
            String id = "fb://page/" + pageId;
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(id));
            startActivity(webIntent);
        } else {
            Intent messengerIntent = new Intent(context, HelpActivity.class);
            messengerIntent.putExtra("BROWSE_WEB", 5);
            messengerIntent.putExtra("SM_FB_URL", referenceUrl);
            startActivity(messengerIntent);
        }
    }

    /**
     * Translates one message and writes the result into the row at the index captured when the
     * request was made. It uses the shared progress dialog.
     */
    public class DoTranslateMessageApi extends AsyncTask<Void, Void, String> {
        private WeakReference<ChatActivity> weakAct;
        private String url;
        private String chat_details;
        private int position;
        private Pair<TimeLineApiModel, Integer> timeLineApiModelIntegerPair;

        DoTranslateMessageApi(WeakReference<ChatActivity> weakAct, String url, String chat_details, int position) {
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
        protected String doInBackground(Void... voids) {
            Core core = Core.getInstance();
            AppService cloudJoe = core.getAppService();
            timeLineApiModelIntegerPair = cloudJoe.getTranslateLanguage(
                    url,
                    chat_details,
                    false);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the null check, so it closes even when the activity
            // is gone.
            ProgressDialogUtil.showProgressBar(progress, false);
            ChatActivity act = weakAct.get();
            if (act != null) {

                if (timeLineApiModelIntegerPair.second == 200) {
                    seeTranslation = false;
                    String translatedContent = timeLineApiModelIntegerPair.first.getTranslated_text();
                    boolean sameLanguage = timeLineApiModelIntegerPair.first.isSame_language();
                    // A successful reply without translated text is shown as a generic error. The
                    // row is left unchanged.
                    if (translatedContent != null) {
                        act.msgDtoList.get(position).setMsgContentTranslated(translatedContent);
                        act.msgDtoList.get(position).setSameLanguage(sameLanguage);
                        // The row's translation URL is cleared once its translated text is stored.
                        act.msgDtoList.get(position).setMsgTranslationUrl("");
                        act.chatAppMsgAdapter.notifyDataSetChanged();

                    } else {
                        Snackbar.make(act.activityContainer, act.lgm.getMessages().getError(), Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    final String msg = (timeLineApiModelIntegerPair.second == 102) ?
                            act.lgm.getMessages().getNo_internet_found() :
                            act.lgm.getMessages().getError();
                    Snackbar.make(act.activityContainer, msg, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
    
}
