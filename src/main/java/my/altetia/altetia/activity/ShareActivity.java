package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.ChatActivity;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.CoreActivity;
import my.altetia.altetia.core.DataHolder;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.model.GLRooom;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.LoginOption;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.RidModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.chat.ChatSessionModel;
import my.altetia.altetia.model.chat.ChatUnreadTotalApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

/**
 * Base of the hotel-side screens: guest login (QR, room number, PMS, master QR), social sign-in,
 * bottom-sheet dialogs, the chat session check and the unread-chat poll.
 */
public class ShareActivity extends AppCompatActivity {

    static final int SOCIAL_REQUEST = 2015;
    static final long CHAT_PULL_INTERVAL = 10000;

    public FrameLayout activityContainer;
    public ProgressDialog loginProgressDialog;
    public MakeService makeService;

    /** Task name of the login flow started last; LogIn with a calling screen reports under it. */
    String pendingTask = "";

    private LoginListener loginListener;
    private LoginResultListener loginResultListener;
    private MenuLoginListener menuLoginListener;
    private ChatPullListener chatPullListener;
    private CheckPassportConnectWifi checkPassportConnectWifi;
    private ExpressCheckoutDialogListener expressCheckoutDialogListener;
    private SocialLogoutListener socialLogoutListener;
    private SplashMsgLoginListener splashMsgLoginListener;

    public interface LoginListener {
        void onLoginCompleted();
    }

    public interface LoginResultListener {
        void onLoginSuccess(String task);
        void onLoginNotRequired(String task);
        void onLoginCancel();
    }

    public interface MenuLoginListener {
        void onMenuLoginCompleted();
    }

    public interface ChatPullListener {
        void onChatPull();
    }

    public interface CheckPassportConnectWifi {
        void onConnectedWifi();
        void onNotConnectedWifi();
        void onPageNotFound();
        void onCheckConnectionFailed();
    }

    public interface ExpressCheckoutDialogListener {
        void onExpresscheckoutDialogOkClose(boolean ok);
        void onExpresscheckoutDialogYesNoClose(boolean yes);
    }

    public interface SocialLogoutListener {
        void onSocialLogout(boolean isSuccess);
    }

    public interface SplashMsgLoginListener {
        void onSplashLoginMsg(String msg);
    }

    public void setLoginListener(LoginListener l) { loginListener = l; }
    public void setLoginResultListener(LoginResultListener l) { loginResultListener = l; }
    public void setMenuLoginListener(MenuLoginListener l) { menuLoginListener = l; }
    public void setChatPullListener(ChatPullListener l) { chatPullListener = l; }
    public void setCheckPasswordConnectWifi(CheckPassportConnectWifi l) { checkPassportConnectWifi = l; }
    public void setExpressCheckoutDialogCloseListener(ExpressCheckoutDialogListener l) { expressCheckoutDialogListener = l; }
    public void setSocialLogoutListener(SocialLogoutListener l) { socialLogoutListener = l; }
    public void setSplashMsgLoginListener(SplashMsgLoginListener l) { splashMsgLoginListener = l; }

    static TimeLineApiModel.LangModel labels() {
        return Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
    }

    static String orElse(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Sets up the shared objects of the screen before its layout is attached: the chat poll that
     * the data holder exposes is created here once and started.
     */
    public void initObject() {
        startChatPull();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startChatPull();
    }

    /**
     * Runs one unread-chat poll at once and keeps it going every CHAT_PULL_INTERVAL. Only a hotel
     * session with an access token is polled.
     */
    void startChatPull() {
        DataHolder holder = Core.getInstance().getDataHolder();
        if (holder.getAccessToken() == null)
            return;
        if (holder.getChatHandler() == null) {
            holder.setChatHandler(new Handler(Looper.getMainLooper()));
            holder.setChatRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!ChatPull.running) {
                        ChatPull.running = true;
                        new ChatPull().execute();
                    }
                }
            });
        }
        holder.getChatHandler().removeCallbacks(holder.getChatRunnable());
        holder.getChatHandler().postDelayed(holder.getChatRunnable(), 0);
    }

    static class ChatPull extends AsyncTask<Void, Void, Void> {
        static volatile boolean running;
        private Pair<ChatUnreadTotalApiModel, Integer> resultPair;

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().getChatUnreadTotal(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;
            DataHolder holder = Core.getInstance().getDataHolder();
            if (resultPair.second == 200) {
                holder.setChatUnreadTotal(resultPair.first.getCount_unread_message());
                Activity current = holder.getCurrentActivity();
                if (current instanceof ShareActivity && ((ShareActivity) current).chatPullListener != null)
                    ((ShareActivity) current).chatPullListener.onChatPull();
            }
            if (holder.getChatHandler() != null) {
                holder.getChatHandler().removeCallbacks(holder.getChatRunnable());
                holder.getChatHandler().postDelayed(holder.getChatRunnable(), CHAT_PULL_INTERVAL);
            }
        }
    }

    View messageAnchor() {
        return activityContainer != null ? activityContainer : findViewById(android.R.id.content);
    }

    void showMessage(String msg) {
        if (msg != null && !msg.isEmpty())
            Snackbar.make(messageAnchor(), msg, Snackbar.LENGTH_SHORT).show();
    }

    void dismissLoginProgress() {
        if (loginProgressDialog != null && loginProgressDialog.isShowing())
            loginProgressDialog.dismiss();
    }

    void loginSuccess(String task) {
        if (loginResultListener != null) loginResultListener.onLoginSuccess(task);
    }

    void loginNotRequired(String task) {
        if (loginResultListener != null) loginResultListener.onLoginNotRequired(task);
    }

    void loginCancel() {
        if (loginResultListener != null) loginResultListener.onLoginCancel();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * Asks the guest to join the Wi-Fi; OK opens the Wi-Fi settings.
     */
    public static void doWifiDialog(final Context context) {
        TimeLineApiModel.LangModel lgm = labels();
        Context owner = context instanceof Activity ? context : Core.getInstance().getDataHolder().getCurrentActivity();
        new AlertDialog.Builder(owner, R.style.AlertDialogStyle)
                .setTitle(lgm.getTitles().getConnect_to_the_hotels_wifi())
                .setMessage(orElse(lgm.getMessages().getEnsure_network_wifi(), owner.getString(R.string.no_wifi)))
                .setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(lgm.getButtons().getCancel(), null)
                .create().show();
    }

    /**
     * Bottom sheet with a title line, a message line and one or two buttons. Type 12 is the
     * sign-out question, answered through SocialLogoutListener; other types only close.
     */
    public void doDialog(String title, String msg, String posBtn, String negBtn, Integer icon, Drawable logo, final int type) {
        if (logo == null && icon != null)
            logo = ContextCompat.getDrawable(this, icon);
        BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().bottomDialog(this, this, posBtn, negBtn, title, msg, logo, type,
                new AnswerOnce() {
                    @Override
                    void onAnswer(boolean yes) {
                        if (type == 12 && socialLogoutListener != null)
                            socialLogoutListener.onSocialLogout(yes);
                    }
                });
        dialog.show();
    }

    /**
     * Image-and-message sheet of the express check-out: 17 asks yes or no, 18 and 19 report the
     * result with one button.
     */
    public void doGeneralDialog(Activity act, String title, String btn1, String btn2, final int type) {
        BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().generalDialog(type, act, act, null, title, btn1, btn2,
                new AnswerOnce() {
                    @Override
                    void onAnswer(boolean yes) {
                        if (expressCheckoutDialogListener == null)
                            return;
                        if (type == 17)
                            expressCheckoutDialogListener.onExpresscheckoutDialogYesNoClose(yes);
                        else
                            expressCheckoutDialogListener.onExpresscheckoutDialogOkClose(yes && type == 18);
                    }
                });
        dialog.show();
    }

    /** Sheet listener answering once: buttons 1 and 3 say yes, button 2 and a dismiss say no. */
    abstract static class AnswerOnce implements AltetiaDialogs.BottomSheetListener {
        private boolean answered;

        abstract void onAnswer(boolean yes);

        void answer(BottomSheetDialog dialog, boolean yes) {
            if (answered)
                return;
            answered = true;
            dialog.dismiss();
            onAnswer(yes);
        }

        @Override
        public void onButton1Clicked(BottomSheetDialog dialog) {
            answer(dialog, true);
        }

        @Override
        public void onButton2Clicked(BottomSheetDialog dialog) {
            answer(dialog, false);
        }

        @Override
        public void onButton3Clicked(BottomSheetDialog dialog) {
            answer(dialog, true);
        }

        @Override
        public void onDismiss(BottomSheetDialog dialog) {
            answer(dialog, false);
        }
    }

    /**
     * Social sign-in sheet: Facebook or Google, each answering with 2005 or 2006 and the type as
     * "flag". Type 6 comes from the menu, which closes once the sheet is done with; a movie (7, 8)
     * goes on to play after a skip or a sign-in.
     */
    public void doSocial(final int type, final Activity act) {
        TimeLineApiModel.LangModel lgm = labels();
        String title = type == 6 ? lgm.getTitles().getSign_in_with() : lgm.getTitles().getPlease_sign_in_to_continue_enjoying_movies();
        final boolean[] launched = {false};
        BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().bottomDialogSocial(act, act, orElse(title, lgm.getTitles().getSign_in()),
                lgm.getTitles().getSkip(), type, new AltetiaDialogs.BottomSheetListener() {
                    @Override
                    public void onButton1Clicked(BottomSheetDialog dialog) {
                        launch(dialog, FbActivity.class);
                    }

                    @Override
                    public void onButton2Clicked(BottomSheetDialog dialog) {
                        launch(dialog, GoActivity.class);
                    }

                    @Override
                    public void onButton3Clicked(BottomSheetDialog dialog) {
                        dialog.dismiss();
                        if (act instanceof MovieDetailActivity)
                            ((MovieDetailActivity) act).postSocial();
                    }

                    @Override
                    public void onDismiss(BottomSheetDialog dialog) {
                        if (!launched[0] && type == 6)
                            act.finish();
                    }

                    void launch(BottomSheetDialog dialog, Class<?> target) {
                        launched[0] = true;
                        dialog.dismiss();
                        Intent intent = new Intent(act, target);
                        intent.putExtra("flag", type);
                        act.startActivityForResult(intent, SOCIAL_REQUEST);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SOCIAL_REQUEST) {
            int flag = data != null ? data.getIntExtra("flag", -1) : -1;
            if (resultCode == 2005)
                showMessage(orElse(labels().getTitles().getSuccessfully_signed_in(), labels().getMessages().getLogin_successful()));
            if (flag == 6)
                finish();
            else if (resultCode == 2005 && this instanceof MovieDetailActivity)
                ((MovieDetailActivity) this).postSocial();
        }
    }

    void splashMessage(String msg) {
        if (splashMsgLoginListener != null)
            splashMsgLoginListener.onSplashLoginMsg(msg == null ? "" : msg);
    }

    /**
     * Logs the guest in with a scanned code through gLogin. The constructor form picks what is
     * told afterwards: a mode fires LoginListener (mode 4, the off-site scan, answers through
     * SplashMsgLoginListener), toChatAct fires MenuLoginListener and may open the chat, and a
     * calling screen gets LoginResultListener under the pending task.
     */
    public class LogIn extends AsyncTask<Void, Void, Void> {
        private LoginDataModel loginData;
        private String code;
        private int mode = -1;
        private boolean toChatAct;
        private Activity caller;
        private String roomNo = "";
        private Pair<PostResultModel, Integer> resultPair;

        public LogIn(LoginDataModel loginData, int mode, String code) {
            this.loginData = loginData;
            this.mode = mode;
            this.code = code;
        }

        public LogIn(LoginDataModel loginData, boolean toChatAct, String code) {
            this(loginData, -1, code);
            this.toChatAct = toChatAct;
        }

        public LogIn(LoginDataModel loginData, Activity caller, String code) {
            this(loginData, -1, code);
            this.caller = caller;
        }

        @Override
        protected void onPreExecute() {
            loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(ShareActivity.this, labels().getMessages().getLoading(), false);
            loginProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loginData.setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            resultPair = Core.getInstance().getAppService().getLogedIn(loginData, roomNo, code, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissLoginProgress();
            TimeLineApiModel.LangModel lgm = labels();
            switch (resultPair.second) {
                case 200:
                    if (resultPair.first.isFlag())
                        loggedIn(resultPair.first);
                    else
                        failed(orElse(resultPair.first.getMessage(), lgm.getMessages().getInvalid_room()));
                    break;
                case AppService.STATUS_ROOMNO_NEEDED:
                    askRoomNo();
                    break;
                case AppService.STATUS_HOTEL_WIFI_NEEDED:
                    doDialog(null, lgm.getMessages().getConnect_hotel_wifi(), lgm.getButtons().getOk(), "", null, null, 20);
                    failed("");
                    break;
                case AppService.STATUS_MASTER_CONFIRM_DIALOG:
                case AppService.STATUS_MASTER_USED_DIALOG:
                case AppService.STATUS_MASTER_WIFI_DIALOG:
                    masterDialog(resultPair.first, resultPair.second);
                    break;
                case AppService.STATUS_HOTEL_CHANGED:
                    AppService.refreshToHomeMode();
                    break;
                default:
                    failed(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError());
            }
        }

        private void loggedIn(PostResultModel model) {
            loginData.setFlag(true);
            loginData.setQrCode(code);
            if (!roomNo.isEmpty())
                loginData.setRoomNo(roomNo);
            loginData.setSmartTV(model.getSmart_tv_ip());
            loginData.setDevices(model.getDevices());
            Core.getInstance().getDataHolder().setHotelId(model.getHotel_id());
            String msg = orElse(model.getMessage(), labels().getMessages().getLogin_successful());
            if (mode == 4) {
                splashMessage(msg);
            } else if (caller != null) {
                showMessage(msg);
                loginSuccess(pendingTask);
            } else if (mode < 0) {
                if (menuLoginListener != null)
                    menuLoginListener.onMenuLoginCompleted();
                if (toChatAct) {
                    Intent intent = new Intent(ShareActivity.this, ChatActivity.class);
                    intent.putExtra("CHAT_SHOW_LOGIN_SUCCESS", true);
                    startActivity(intent);
                } else {
                    showMessage(msg);
                }
            } else {
                showMessage(msg);
                if (loginListener != null)
                    loginListener.onLoginCompleted();
            }
        }

        private void failed(String msg) {
            if (mode == 4) {
                splashMessage(msg);
                return;
            }
            showMessage(msg);
            if (caller != null)
                loginCancel();
        }

        /**
         * The server needs the room number with this code: it is asked for and the login is
         * posted again with it.
         */
        private void askRoomNo() {
            final TimeLineApiModel.LangModel lgm = labels();
            BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().roomLogin(false, ShareActivity.this, ShareActivity.this,
                    lgm.getMessages().getPlease_input_room_number(), orElse(lgm.getTitles().getSubmit(), lgm.getButtons().getOk()),
                    lgm.getButtons().getCancel(), new AltetiaDialogs.BottomSheetListenerRoomNo() {
                        @Override
                        public void onEnterRoomNo(BottomSheetDialog dialog, String roomNumber, String firstName, TextViewPlus txtViewWarn) {
                            dialog.dismiss();
                            LogIn again = new LogIn(loginData, mode, code);
                            again.toChatAct = toChatAct;
                            again.caller = caller;
                            again.roomNo = roomNumber;
                            again.execute();
                        }

                        @Override
                        public void onDismiss(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            failed("");
                        }
                    });
            dialog.show();
        }

        /**
         * Master QR replies: 115 asks to confirm and then posts the rid, 114 (already used) and
         * 113 (hotel Wi-Fi needed) only inform.
         */
        private void masterDialog(final PostResultModel model, int status) {
            final boolean confirm = status == AppService.STATUS_MASTER_CONFIRM_DIALOG;
            String msg = orElse(model.getMessage(), status == AppService.STATUS_MASTER_USED_DIALOG
                    ? labels().getMessages().getAnother_user_using() : labels().getMessages().getConnect_hotel_wifi());
            BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().bottomDialog(ShareActivity.this, ShareActivity.this,
                    model.getButtonSubmit(), confirm ? model.getButtonCancel() : null, model.getHeadMessage(), msg, null, 0,
                    new AltetiaDialogs.BottomSheetListener() {
                        @Override
                        public void onButton1Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            new MasterQr(model.getRid().isEmpty() ? code : model.getRid()).execute();
                        }

                        @Override
                        public void onButton2Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onButton3Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDismiss(BottomSheetDialog dialog) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Posts a confirmed master QR; "reload" restarts the app with the login kept.
     */
    class MasterQr extends AsyncTask<Void, Void, Void> {
        private String rid;
        private Pair<RidModel, Integer> resultPair;

        MasterQr(String rid) {
            this.rid = rid;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().postRid(rid);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (resultPair.second == 200)
                AppService.refreshToHomeModeWithLoginDataKeeped();
            else if (resultPair.second == AppService.STATUS_ERROR_IO)
                showMessage(labels().getMessages().getNo_internet_found());
            else if (resultPair.second != AppService.STATUS_HIDE_ERROR)
                showMessage(labels().getMessages().getError());
        }
    }

    /**
     * Asks the server how the guest has to log in for a task and runs that login. The two codes
     * are the camera permission request and the scanner request the caller answers; pushBack
     * asks for a login even where the server needs none, unless the guest is logged in already;
     * preDemoPass makes a pre-demo login not count; fromCallHis marks a call-history origin.
     */
    public static class DoLoginOption extends AsyncTask<Void, Void, Void> {
        private Activity current;
        private ShareActivity caller;
        private int permissionCode, scanCode;
        private boolean showProgress, skipIfLoggedIn, pushBack, preDemoPass, fromCallHis;
        private String task;
        private ProgressDialog progress;
        private Pair<LoginOption, Integer> resultPair;

        public DoLoginOption(Activity current, ShareActivity caller, int permissionCode, int scanCode, boolean showProgress,
                             boolean skipIfLoggedIn, String task, boolean pushBack, boolean preDemoPass, boolean fromCallHis) {
            this.current = current != null ? current : caller;
            this.caller = caller;
            this.permissionCode = permissionCode;
            this.scanCode = scanCode;
            this.showProgress = showProgress;
            this.skipIfLoggedIn = skipIfLoggedIn;
            this.task = task;
            this.pushBack = pushBack;
            this.preDemoPass = preDemoPass;
            this.fromCallHis = fromCallHis;
        }

        private boolean loggedIn() {
            LoginDataModel loginData = Core.getInstance().getDataHolder().getLoginData();
            return loginData.isFlag() && !(preDemoPass && loginData.isPreDemo());
        }

        @Override
        protected void onPreExecute() {
            caller.pendingTask = task;
            if (showProgress) {
                progress = ProgressDialogUtil.setupLoadingDialog(current, labels().getMessages().getLoading(), false);
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!(skipIfLoggedIn && loggedIn()))
                resultPair = Core.getInstance().getAppService().getLoginOption(fromCallHis ? 2 : 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progress != null && progress.isShowing())
                progress.dismiss();
            if (resultPair == null) {
                caller.loginNotRequired(task);
                return;
            }
            TimeLineApiModel.LangModel lgm = labels();
            if (resultPair.second != 200) {
                caller.showMessage(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError());
                caller.loginCancel();
                return;
            }
            LoginOption option = resultPair.first;
            if (!option.isHotel()) {
                AppService.showRefreshDialog();
                return;
            }
            if (!option.isMatch()) {
                AppService.refreshToHomeMode();
                return;
            }
            boolean required = pushBack ? !loggedIn() : option.isLogin_required() || (preDemoPass && Core.getInstance().getDataHolder().getLoginData().isPreDemo());
            if (!required) {
                caller.loginNotRequired(task);
                return;
            }
            final boolean pms = Core.getInstance().getDataHolder().getTimeLineApiModel().getPms_integration() == 1;
            // 1 logs in by QR only, 2 by room number only; anything else offers both.
            switch (option.getLogin_options()) {
                case 1:
                    scan();
                    break;
                case 2:
                    roomLogin(pms);
                    break;
                default:
                    BottomSheetDialog sheet = Core.getInstance().getAltetiaDialogs().loginOption(current, current,
                            lgm.getTitles().getPlease_select_the_options_below_to_proceed(), lgm.getTitles().getQr_code(),
                            lgm.getTitles().getRoom_number(), new AltetiaDialogs.BottomSheetListener() {
                                @Override
                                public void onButton1Clicked(BottomSheetDialog dialog) {
                                    dialog.dismiss();
                                    scan();
                                }

                                @Override
                                public void onButton2Clicked(BottomSheetDialog dialog) {
                                    dialog.dismiss();
                                    roomLogin(pms);
                                }

                                @Override
                                public void onButton3Clicked(BottomSheetDialog dialog) {
                                }

                                @Override
                                public void onDismiss(BottomSheetDialog dialog) {
                                }
                            });
                    sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            caller.loginCancel();
                        }
                    });
                    sheet.show();
            }
        }

        private void scan() {
            if (ContextCompat.checkSelfPermission(caller, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(caller, new String[]{Manifest.permission.CAMERA}, permissionCode);
            } else {
                Intent intent = new Intent(caller, BarcodeScannerAltetia.class);
                intent.putExtra("TRACE_REQ_CODE", scanCode);
                caller.startActivityForResult(intent, scanCode);
            }
        }

        private void roomLogin(final boolean pms) {
            TimeLineApiModel.LangModel lgm = labels();
            BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().roomLogin(pms, current, current,
                    pms ? orElse(lgm.getTitles().getPms_enter_room_number(), lgm.getTitles().getEnter_your_room_number()) : lgm.getMessages().getPlease_input_room_number(),
                    orElse(lgm.getTitles().getSubmit(), lgm.getButtons().getOk()),
                    pms ? orElse(lgm.getTitles().getPms_cancel(), lgm.getButtons().getCancel()) : lgm.getButtons().getCancel(),
                    new AltetiaDialogs.BottomSheetListenerRoomNo() {
                        @Override
                        public void onEnterRoomNo(BottomSheetDialog dialog, String roomNumber, String firstName, TextViewPlus txtViewWarn) {
                            new RoomLogin(caller, task, pms, fromCallHis, roomNumber, firstName, dialog, txtViewWarn).execute();
                        }

                        @Override
                        public void onDismiss(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            caller.loginCancel();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Room-number login (gLRoom), or room and first name with PMS (gLPms), from the login sheet.
     * A refused room leaves the sheet open with a warning.
     */
    static class RoomLogin extends AsyncTask<Void, Void, Void> {
        private ShareActivity caller;
        private String task, room, firstName;
        private boolean pms, fromCallHis;
        private BottomSheetDialog dialog;
        private TextViewPlus warn;
        private Pair<GLRooom, Integer> resultPair;

        RoomLogin(ShareActivity caller, String task, boolean pms, boolean fromCallHis, String room, String firstName, BottomSheetDialog dialog, TextViewPlus warn) {
            this.caller = caller;
            this.task = task;
            this.pms = pms;
            this.fromCallHis = fromCallHis;
            this.room = room;
            this.firstName = firstName;
            this.dialog = dialog;
            this.warn = warn;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (pms)
                resultPair = Core.getInstance().getAppService().pmsLogin(room, firstName, fromCallHis);
            else
                resultPair = Core.getInstance().getAppService().roomNoLogin(room, Core.getInstance().getDataHolder().getLoginData().getQrCode());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            TimeLineApiModel.LangModel lgm = labels();
            if (resultPair.second != 200) {
                warn.setText(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError());
                return;
            }
            GLRooom model = resultPair.first;
            if (!model.isHotel()) {
                dialog.dismiss();
                AppService.showRefreshDialog();
            } else if (!model.isMatch()) {
                dialog.dismiss();
                AppService.refreshToHomeMode();
            } else if (model.isFlag() && !model.isLogin_not_allowed()) {
                LoginDataModel loginData = Core.getInstance().getDataHolder().getLoginData();
                loginData.setFlag(true);
                if (pms) {
                    loginData.setPms_room(room);
                    loginData.setPms_firstname(firstName);
                } else {
                    loginData.setRoomNo(room);
                }
                loginData.setSmartTV(model.getSmart_tv_ip());
                dialog.dismiss();
                caller.showMessage(lgm.getMessages().getLogin_successful());
                caller.loginSuccess(task);
            } else {
                warn.setText(lgm.getTitles().getInvalid_room_number());
            }
        }
    }

    /**
     * Checks the chat session before the chat opens. A guest not yet identified on a hotel that
     * asks for it chooses between scanning the room sticker and chatting as a guest.
     */
    public class ChatSessionCheckAsync extends AsyncTask<Void, Void, Void> {
        private Pair<ChatSessionModel, Integer> resultPair;

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().isChatSessionValid();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissLoginProgress();
            TimeLineApiModel.LangModel lgm = labels();
            if (resultPair.second == 200) {
                ChatSessionModel model = resultPair.first;
                DataHolder holder = Core.getInstance().getDataHolder();
                if (model.getGuestLogin() != null)
                    holder.setGuestId(model.getGuestLogin().getId());
                if (model.getHotel() != null)
                    holder.setHotelId(model.getHotel().getId());
                if (model.isEnable_live_chat_pop() && !holder.getLoginData().isFlag())
                    chatLoginDialog(lgm);
                else
                    startActivity(new Intent(ShareActivity.this, ChatActivity.class));
            } else if (resultPair.second == AppService.STATUS_HOTEL_EXPIRED) {
                AppService.showRefreshDialog();
            } else if (resultPair.second == AppService.STATUS_HOTEL_CHANGED) {
                AppService.refreshToHomeMode();
            } else {
                showMessage(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages().getNo_internet_found() : lgm.getMessages().getError());
            }
        }

        private void chatLoginDialog(TimeLineApiModel.LangModel lgm) {
            BottomSheetDialog dialog = Core.getInstance().getAltetiaDialogs().bottomDialog(ShareActivity.this, ShareActivity.this,
                    lgm.getTitles().getGe_snap_me(), lgm.getTitles().getContinue_as_guest(), lgm.getTitles().getGe_enjoy_live_chat(), null, null, 13,
                    new AltetiaDialogs.BottomSheetListener() {
                        @Override
                        public void onButton1Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            if (ShareActivity.this instanceof CoreActivity)
                                ((CoreActivity) ShareActivity.this).clickSnapMe(true);
                            else if (ShareActivity.this instanceof HomeActivity)
                                ((HomeActivity) ShareActivity.this).clickSnapMe(true);
                        }

                        @Override
                        public void onButton2Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(ShareActivity.this, ChatActivity.class);
                            intent.putExtra("CONTINUE_AS_GUEST", true);
                            startActivity(intent);
                        }

                        @Override
                        public void onButton3Clicked(BottomSheetDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDismiss(BottomSheetDialog dialog) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Asks the hotel's captive portal whether this phone is let through. The reply body says
     * {"connected": true|false} (or plain true/false); an unreachable portal is a failed check
     * and any other answer means the page is not there.
     */
    public class DoCheckPasportConnectionApi extends AsyncTask<Void, Void, Void> {
        private String url;
        private View parent;
        private Snackbar waiting;
        private Pair<String, Integer> resultPair;

        public DoCheckPasportConnectionApi(Activity activity, String url, View parent) {
            this.url = url;
            this.parent = parent != null ? parent : activity.findViewById(android.R.id.content);
        }

        @Override
        protected void onPreExecute() {
            waiting = Snackbar.make(parent, labels().getMessages().getLoading(), Snackbar.LENGTH_INDEFINITE);
            waiting.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().checkPassportConnectWifi(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            waiting.dismiss();
            if (checkPassportConnectWifi == null)
                return;
            if (resultPair.second == 200) {
                String body = resultPair.first.trim();
                boolean connected;
                try {
                    connected = new JSONObject(body).optBoolean("connected", false);
                } catch (Exception e) {
                    connected = body.equalsIgnoreCase("true") || body.equalsIgnoreCase("connected");
                }
                if (connected)
                    checkPassportConnectWifi.onConnectedWifi();
                else
                    checkPassportConnectWifi.onNotConnectedWifi();
            } else if (resultPair.second == AppService.STATUS_ERROR_IO) {
                checkPassportConnectWifi.onCheckConnectionFailed();
            } else {
                checkPassportConnectWifi.onPageNotFound();
            }
        }
    }

    /**
     * Off-thread call report for FakeAsyncTask: posts the report to url and returns the
     * AppService reply. type 23 is the call report.
     */
    public static class LongRunningTask implements Callable<Object> {
        static final int CALL_REPORT = 23;
        private String url;
        private JSONObject params;
        private Integer listP;
        private int type;

        public LongRunningTask(String url, JSONObject params, Integer listP, int type) {
            this.url = url;
            this.params = params;
            this.listP = listP;
            this.type = type;
        }

        @Override
        public Object call() {
            if (type == CALL_REPORT)
                return Core.getInstance().getAppService().sendCallReport(url, listP, params);
            return null;
        }
    }
}
