package my.altetia.altetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.chat.TouriezChatActivity;
import my.altetia.altetia.adapter.TouriezCountriesAdapter;
import my.altetia.altetia.core.AltetiaDialogs;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.DataHolder;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.PostResultModel;
import my.altetia.altetia.model.SocialData;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.model.TouriezLoginModel;
import my.altetia.altetia.model.chat.ChatUnreadTotalApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import static my.altetia.altetia.activity.ShareActivity.orElse;

/**
 * Base of the tourism-side screens: the tourism profile (social sign-in and the login form with
 * its country list, which gives the session), QR login of a hotel guest, dialogs and the
 * unread-chat poll of the tourism chat.
 */
public class TouriezShareActivity extends AppCompatActivity {

    public FrameLayout activityContainer;
    public ObservableScrollView mScrollView;
    /** Country chosen in the login form; 0 while none is. */
    public int cid;

    private ChatPullListener chatPullListener;
    private LoginListener loginListener;
    private MenuLoginListener menuLoginListener;
    private PairingClickListener pairingClickListener;

    public interface ChatPullListener {
        void onChatPull();
    }

    public interface LoginListener {
        void onLoginCompleted();
    }

    public interface MenuLoginListener {
        void onMenuLoginCompleted();
    }

    public interface PairingClickListener {
        void onPairingClicked(int requestCode);
    }

    public void setChatPullListener(ChatPullListener l) { chatPullListener = l; }
    public void setLoginListener(LoginListener l) { loginListener = l; }
    public void setMenuLoginListener(MenuLoginListener l) { menuLoginListener = l; }
    public void setPairingClickListener(PairingClickListener l) { pairingClickListener = l; }

    static TimeLineApiModel.LangModel labels() {
        return Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
    }

    View messageAnchor() {
        if (activityContainer != null) return activityContainer;
        if (mScrollView != null) return mScrollView;
        return findViewById(android.R.id.content);
    }

    void showMessage(String msg) {
        if (msg != null && !msg.isEmpty())
            Snackbar.make(messageAnchor(), msg, Snackbar.LENGTH_SHORT).show();
    }

    static boolean hasSession() {
        String session = Core.getInstance(true).getDataHolder().getSession();
        return session != null && !session.isEmpty();
    }

    /**
     * Sets up the shared objects of the screen; with a tourism session the chat poll starts.
     */
    public void initObject() {
        handleAutoStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleAutoStart();
    }

    /**
     * Starts the tourism unread-chat poll once a session exists, creating the poll the data
     * holder exposes on first use.
     */
    public void handleAutoStart() {
        if (!hasSession())
            return;
        DataHolder holder = Core.getInstance(true).getDataHolder();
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
            resultPair = Core.getInstance(true).getAppService().getChatUnreadTotal(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            running = false;
            DataHolder holder = Core.getInstance(true).getDataHolder();
            if (resultPair.second == 200) {
                holder.setChatUnreadTotal(resultPair.first.getCount_unread_message());
                Activity current = holder.getCurrentActivity();
                if (current instanceof TouriezShareActivity && ((TouriezShareActivity) current).chatPullListener != null)
                    ((TouriezShareActivity) current).chatPullListener.onChatPull();
            }
            if (holder.getChatHandler() != null) {
                holder.getChatHandler().removeCallbacks(holder.getChatRunnable());
                holder.getChatHandler().postDelayed(holder.getChatRunnable(), ShareActivity.CHAT_PULL_INTERVAL);
            }
        }
    }

    public static boolean isWifiAvailable(Context context) {
        return ShareActivity.isWifiAvailable(context);
    }

    public static void doWifiDialog(Context context) {
        ShareActivity.doWifiDialog(context);
    }

    /**
     * Bottom sheet with an optional picture; the positive button reports the flag through
     * PairingClickListener.
     */
    public void doDialog(Integer icon, String msg, String posBtn, String negBtn, String title, Drawable logo, final int flag) {
        if (logo == null && icon != null)
            logo = ContextCompat.getDrawable(this, icon);
        BottomSheetDialog dialog = Core.getInstance(true).getAltetiaDialogs().bottomDialog(this, this, posBtn, negBtn, title, msg, logo, flag,
                new AltetiaDialogs.BottomSheetListener() {
                    @Override
                    public void onButton1Clicked(BottomSheetDialog dialog) {
                        dialog.dismiss();
                        if (pairingClickListener != null)
                            pairingClickListener.onPairingClicked(flag);
                    }

                    @Override
                    public void onButton2Clicked(BottomSheetDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onButton3Clicked(BottomSheetDialog dialog) {
                        onButton1Clicked(dialog);
                    }

                    @Override
                    public void onDismiss(BottomSheetDialog dialog) {
                    }
                });
        dialog.show();
    }

    /**
     * Social sign-in for the tourism profile: the chosen service stores the profile and answers
     * 2005, after which the login form opens filled in from it.
     */
    public void doSocial(final int type, final Activity act) {
        TimeLineApiModel.LangModel lgm = labels();
        BottomSheetDialog dialog = Core.getInstance(true).getAltetiaDialogs().bottomDialogSocial(act, act,
                orElse(lgm.getTitles(true).getSign_in_with(), lgm.getTitles(true).getSign_in()), lgm.getTitles(true).getSkip(), type,
                new AltetiaDialogs.BottomSheetListener() {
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
                    }

                    @Override
                    public void onDismiss(BottomSheetDialog dialog) {
                    }

                    void launch(BottomSheetDialog dialog, Class<?> target) {
                        dialog.dismiss();
                        Intent intent = new Intent(act, target);
                        intent.putExtra("flag", type);
                        intent.putExtra("fromTour", true);
                        act.startActivityForResult(intent, ShareActivity.SOCIAL_REQUEST);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareActivity.SOCIAL_REQUEST && resultCode == 2005)
            showStoredProfileForm();
    }

    /**
     * Opens the login form filled in from the stored Facebook profile, else the Google one, else
     * offers the social sign-in.
     */
    void showStoredProfileForm() {
        SocialData socialData = null;
        if (getSharedPreferences("altetia_fb", MODE_PRIVATE).contains("id"))
            socialData = FbActivity.printAdvanced(this, true);
        else if (getSharedPreferences("altetia_go", MODE_PRIVATE).contains("gender"))
            socialData = GoActivity.printAdvanced(this, true);
        if (socialData != null && socialData.getFname() != null && !socialData.getFname().isEmpty())
            showTouriezLoginForm(0, socialData.getFname(), socialData.getEmail(), "", socialData.getBdate(), socialData.getGender(), socialData.getId(), socialData.getLname());
        else
            doSocial(9, this);
    }

    /**
     * Opens the tourism chat, or the profile login first while there is no session.
     */
    public void showLiveChatScreen() {
        if (hasSession())
            startActivity(new Intent(this, TouriezChatActivity.class));
        else
            showStoredProfileForm();
    }

    /**
     * Profile form: name, e-mail and country, prefilled from the social profile; it posts the
     * socialLogin and keeps the session it gets back.
     */
    public void showTouriezLoginForm(final int mode, String fname, String email, String account, final String bdate,
                                     final int gender, final String id, final String lname) {
        final TimeLineApiModel.LangModel lgm = labels();
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.touriez_login_form, null);
        dialog.setContentView(view);
        cid = 0;
        ((TextViewPlus) view.findViewById(R.id.touriez_login_form_title)).setText(lgm.getTitles(true).getSign_in());
        ((TextViewPlus) view.findViewById(R.id.touriez_login_form_disclaimer)).setText(
                lgm.getTitles(true).getDisclaimer_your_address_and_personal_information_will_be_safely_stored_in_our_database_we_do_not_share_or_sell_this_information_with_anyone());
        final EditText nameEdit = view.findViewById(R.id.touriez_login_form_name);
        final EditText emailEdit = view.findViewById(R.id.touriez_login_form_email);
        nameEdit.setHint(lgm.getTitles(true).getFirst_name());
        nameEdit.setText(fname);
        emailEdit.setHint(lgm.getTitles(true).getEmail());
        emailEdit.setText(email);
        final TextViewPlus warning = view.findViewById(R.id.touriez_login_form_warning);
        final TextViewPlus country = view.findViewById(R.id.touriez_login_form_country);
        country.setText(orElse(lgm.getTitles(true).getCountry(), lgm.getTitles(true).getPlease_select_country()));
        final View divider = view.findViewById(R.id.touriez_login_form_divider);
        final RecyclerView countries = view.findViewById(R.id.touriez_login_form_countries);
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        countries.setLayoutManager(new LinearLayoutManager(this));
        countries.setAdapter(new TouriezCountriesAdapter(Core.getInstance(true).getDataHolder().getTimeLineApiModel().getTouriezLoginCountries().getList(),
                dialog, statusBarHeight, country, divider, countries, this));
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = countries.getVisibility() != View.VISIBLE;
                countries.setVisibility(open ? View.VISIBLE : View.GONE);
                divider.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
            }
        });
        Button submit = view.findViewById(R.id.touriez_login_form_submit);
        submit.setText(orElse(lgm.getTitles(true).getSubmit(), lgm.getButtons(true).getOk()));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String mail = emailEdit.getText().toString().trim();
                String empty = lgm.getTitles(true).getPlease_fill_in_the_empty_field();
                if (name.isEmpty())
                    warning.setText(orElse(lgm.getTitles(true).getPlease_enter_name(), empty));
                else if (mail.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mail).matches())
                    warning.setText(orElse(lgm.getTitles(true).getPlease_enter_email(), empty));
                else if (cid == 0)
                    warning.setText(orElse(lgm.getTitles(true).getPlease_select_country(), empty));
                else
                    new PostTouriezSocial(dialog, name, lname, bdate, gender, mail, id, mode, cid).execute();
            }
        });
        dialog.show();
        setScrollBahavior(dialog, statusBarHeight);
    }

    /**
     * Lets the form sheet open to the full height below the status bar.
     */
    public void setScrollBahavior(BottomSheetDialog dialog, int statusBarHeight) {
        View root = dialog.findViewById(R.id.touriez_login_form_root);
        if (root == null || root.getParent() == null)
            return;
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) root.getParent());
        behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels - statusBarHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    class PostTouriezSocial extends AsyncTask<Void, Void, Void> {
        private BottomSheetDialog dialog;
        private String firstName, lastName, birthday, email, logId;
        private int gender, type, country;
        private Pair<TouriezLoginModel, Integer> resultPair;
        private android.app.ProgressDialog progress;

        PostTouriezSocial(BottomSheetDialog dialog, String firstName, String lastName, String birthday, int gender, String email, String logId, int type, int country) {
            this.dialog = dialog;
            this.firstName = firstName;
            this.lastName = lastName;
            this.birthday = birthday;
            this.gender = gender;
            this.email = email;
            this.logId = logId;
            this.type = type;
            this.country = country;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialogUtil.setupLoadingDialog(TouriezShareActivity.this, labels().getMessages(true).getLoading(), false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance(true).getAppService().postTouriezSocial(firstName, lastName, birthday, gender, email, logId, type, country);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progress.isShowing())
                progress.dismiss();
            TimeLineApiModel.LangModel lgm = labels();
            if (resultPair.second == 200 && resultPair.first.getSession() != null && !resultPair.first.getSession().isEmpty()) {
                String session = resultPair.first.getSession();
                SharedPreferences.Editor editor = getSharedPreferences("quickSettings", MODE_PRIVATE).edit();
                editor.putString("session", session);
                editor.apply();
                Core.getInstance(true).getDataHolder().setSession(session);
                dialog.dismiss();
                showMessage(lgm.getMessages(true).getLogin_successful());
                handleAutoStart();
            } else {
                showMessage(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages(true).getNo_internet_found() : lgm.getMessages(true).getError());
            }
        }
    }

    /**
     * Hotel-guest login from the tourism side with the scanned room code held in the login data,
     * after loading the hotel side's device id and is-hotel model, which the login and the TV
     * pairing read. The mode form fires LoginListener; the toChatAct form fires MenuLoginListener
     * and may open the chat.
     */
    public class LogIn extends AsyncTask<Void, Void, Void> {
        private LoginDataModel loginData;
        private int mode = -1;
        private boolean toChatAct;
        private Pair<PostResultModel, Integer> resultPair;
        private android.app.ProgressDialog progress;

        public LogIn(LoginDataModel loginData, boolean toChatAct) {
            this.loginData = loginData;
            this.toChatAct = toChatAct;
        }

        public LogIn(LoginDataModel loginData, int mode) {
            this.loginData = loginData;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialogUtil.setupLoadingDialog(TouriezShareActivity.this, labels().getMessages(true).getLoading(), false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Core.getInstance().getDataHolder().getLoginData().setUuid(loginData.getUuid());
            Core.getInstance().getDataHolder().setIsHotelApiModel(Core.getInstance().getAppService().getIsHotel(false, false, false).first);
            resultPair = Core.getInstance(true).getAppService().getLogedIn(loginData, "", loginData.getQrCode(), false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progress.isShowing())
                progress.dismiss();
            TimeLineApiModel.LangModel lgm = labels();
            if (resultPair.second == 200 && resultPair.first.isFlag()) {
                loginData.setFlag(true);
                loginData.setSmartTV(resultPair.first.getSmart_tv_ip());
                showMessage(orElse(resultPair.first.getMessage(), lgm.getMessages(true).getLogin_successful()));
                if (mode < 0) {
                    if (menuLoginListener != null)
                        menuLoginListener.onMenuLoginCompleted();
                    if (toChatAct)
                        showLiveChatScreen();
                } else if (loginListener != null) {
                    loginListener.onLoginCompleted();
                }
            } else if (resultPair.second == 200) {
                showMessage(orElse(resultPair.first.getMessage(), lgm.getMessages(true).getInvalid_room()));
            } else {
                showMessage(resultPair.second == AppService.STATUS_ERROR_IO ? lgm.getMessages(true).getNo_internet_found() : lgm.getMessages(true).getError());
            }
        }
    }
}
