/*
 * Base activity that wraps each subclass layout in a shared toolbar frame and handles camera
 * permission, QR scanning, login, notification routing and the ad overlay. Its setContentView
 * inflates the toolbar layout, puts the subclass layout in the content frame and wires the back,
 * menu and chat controls. onResume reads chatButton, so a subclass must call setContentView before
 * it resumes. Camera requests 400 and 200 open the scanner with request codes 1 and 100, whose
 * results start a LogIn task with the scanned code. The ad methods look up their views on each
 * call and are driven by a player with total and elapsed times.
 */
package my.altetia.altetia.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.BarcodeScannerAltetia;
import my.altetia.altetia.activity.GenericDetailActivity;
import my.altetia.altetia.activity.ItemDetailActivity;
import my.altetia.altetia.activity.MediaPlayerFragment;
import my.altetia.altetia.activity.MovieBuffetActivity;
import my.altetia.altetia.activity.MovieDetailActivity;
import my.altetia.altetia.activity.PromotionDetailActivity;
import my.altetia.altetia.activity.RoomRequestActivity;
import my.altetia.altetia.activity.AltetiaActivity;
import my.altetia.altetia.activity.ShareActivity;
import my.altetia.altetia.activity.promo.PromoImageActivity;
import my.altetia.altetia.activity.promo.PromoVideoActivity;
import my.altetia.altetia.activity.utils.UIUtils;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.CacheTextView;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

public class CoreActivity extends ShareActivity {

    public static final String FROM_TOUR="FROM_TOUR";
    /**
     * Extra key for the toolbar icon URL. setIcon reads it from the launching intent, and
     * onNewIntent writes it on notification intents.
     */
    public static final String ICON_URL="ICON_URL";

    Toolbar toolbar;
    View toolbar_extern;
    TextViewPlus textView;
    ImageView icon;
    public ImageView backButton, chatButton;
    public ImageView altetia;
    public RelativeLayout chatLy;
    public Bundle coreBundle;
    public TextViewPlus chatCountLabel;

    /**
     * Static, so it is shared by every instance: the last non-empty URL taken by any CoreActivity
     * is also loaded by later ones launched without an ICON_URL extra.
     */
    static String iconUrl;

    // Ads
    public int adsLogId;
    /**
     * resetAdCountdown clears playAds unless it is given 3, then passes the value to the player's
     * toggleAds.
     */
    public boolean playAds = false, fromLink;

    public LinearLayout ads_skip_ly;
    public CacheTextView ads_skip_txt;
    public ImageView ads_skip_img,ads_min_max_img;
    /**
     * Holds the elapsed time last passed to updateAdsElapsedTime.
     */
    public long adsWatchedElapsed;
    public CacheTextView ads_countdown_tv, ads_visit_tv;
    /**
     * Set to true only in the skip-now branch of updateAdsSkipByPlayer; every other branch there
     * sets it to false.
     */
    public boolean ads_can_skip_now = false;
    public SeekBar ads_sb;
    /**
     * Skip offset in seconds read by updateAdsSkipByPlayer: positive gives a countdown, negative
     * shows the play-after-ad text, and zero makes the ad skippable at once.
     */
    public int ads_skip_latest;
    public String adsWebsiteUrl;

    //font
    Typeface heroFont;

    //labels
    TimeLineApiModel.LangModel lgm;
    protected boolean showBottomBar = true;
    /**
     * toChatAct is stored by clickSnapMe and doLoginOption and passed to LogIn for request 1;
     * isPlayerRotate stops setChatTotal from making the unread badge visible.
     */
    public boolean toChatAct = false, isPlayerRotate = false, pagePreDemo=false;

    public boolean successAPIOnce = false;

    /**
     * setIcon reads this during setContentView, so it must be set before that call to take effect.
     */
    public boolean displayTopIcon=true;

    /**
     * Stores the chat flag, then launches the scanner with request code 1 if camera permission is
     * held. Otherwise it asks for permission with code 400, and onRequestPermissionsResult opens
     * the scanner once permission is granted.
     */
    public void clickSnapMe(boolean toChat){
        toChatAct = toChat;

        int hasCamPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (hasCamPermission != PackageManager.PERMISSION_GRANTED) { // not authorized

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    400);

        } else { // authorized

            Intent intent = new Intent(CoreActivity.this, BarcodeScannerAltetia.class);
            startChildActivityForResult(intent, 1);
        }
    }

    volatile int childResultCode;
    volatile Intent childIntent;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 400:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // granted
                    Intent intent = new Intent(CoreActivity.this, BarcodeScannerAltetia.class);
                    // On a grant after request 400 the scanner is opened with request code 1,
                    // so its result goes to the 1 branch of onActivityResult.
                    startChildActivityForResult(intent, 1);
                } else { // denied
                    // This is false when the user has chosen not to be asked again, and then no
                    // dialog or message is shown at all.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA );
                    if (showRationale) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CoreActivity.this, R.style.AlertDialogStyle);

                        alertBuilder.setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(CoreActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                400);
                                    }
                                }).setNegativeButton(lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                Snackbar.make(activityContainer, lgm.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                            }
                        }).create().show();

                    }
                }
                // Returning here keeps the handled codes away from the parent's handler.
                return;
            }

            case 200:{

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // granted

                    Intent intent = new Intent(CoreActivity.this, BarcodeScannerAltetia.class);
                    // A scan started through code 100 is handled by the 100 branch of
                    // onActivityResult, which passes 0 to LogIn instead of toChatAct.
                    startChildActivityForResult(intent, 100);

                } else { // denied
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.CAMERA );
                    if (showRationale) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CoreActivity.this, R.style.AlertDialogStyle);
                        alertBuilder.setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(CoreActivity.this,
                                                new String[]{Manifest.permission.CAMERA},
                                                200);
                                    }
                                })
                                .setNegativeButton(lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        Snackbar.make(activityContainer, lgm.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                                    }
                                }).create().show();

                    }
                }
                return;
            }
        }
        // other permissions are handled by the parent
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * A scanner result code of 1 means its data holds the scanned text under "result"; data and
     * its extras must then be non-null. Codes 200 and 1003 (the main menu launched from
     * setContentView) ask for the login flow when the child returns 2007. The parent always gets
     * the result afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //get value from QR scan & Login
        switch (requestCode) {
            case 100:{
                if (resultCode == 1) {
                    String qrCode = data.getExtras().getString("result");
                    // Passes 0 where the request-1 branch passes toChatAct, so a scan reached
                    // through permission code 200 ignores the chat flag.
                    LogIn logInAsync = new LogIn(Core.getInstance().getDataHolder().getLoginData(), 0, qrCode);
                    logInAsync.execute();
                }
                break;
            }

            case 1:{
                if (resultCode == 1) {
                    String qrCode = data.getExtras().getString("result");
                    LogIn logInAsync = new LogIn(Core.getInstance().getDataHolder().getLoginData(), toChatAct, qrCode);
                    logInAsync.execute();
                }
                break;
            }

            case 200:
            case 1003:{
                if (resultCode == 2007) { // go to step 0, use login activity
                    // Asks the login flow for step 400 on login page 1, with no chat redirect and
                    // pushBack set.
                    doLoginOption("CoreAct", 400,
                            1, false, true);
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the chat flag, starts a DoLoginOption task for the current activity and this one,
     * then registers a listener. Of the listener callbacks, only onLoginNotRequired does anything,
     * and only for the caller "ChatAct".
     */
    public void doLoginOption(String caller, int toSpecificStep, int toLoginPage, boolean toChatAct, boolean pushBack) {
        this.toChatAct = toChatAct;

        DoLoginOption doLoginOption = new DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(), CoreActivity.this, toSpecificStep, toLoginPage, true, false, caller, pushBack, false, false);
        doLoginOption.execute();

        setLoginResultListener(new LoginResultListener() {
            @Override
            public void onLoginNotRequired(String caller) {
                switch (caller) {
                    case "ChatAct": {
                        Snackbar.make(activityContainer, "User already login",
                                Snackbar.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

            @Override
            public void onLoginSuccess(String caller) {
                //nothing to do

            }

            @Override
            public void onLoginCancel() {
            }
        });
    }

    /**
     * Bundle extras may be null when the activity is started without any, and setIcon checks for
     * that. The font is loaded here because setContentView, called by subclasses after this,
     * applies it to the title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //get icon url from bundle
        coreBundle = getIntent().getExtras();

        //set font
        heroFont = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");

        // Registers this as the data holder's activity; the menu blur and the AltetiaActivity
        // launch in setContentView read it back from there.
        Core.getInstance().getDataHolder().setActivity(this);
    }

    /**
     * setIntent makes getIntent return the newest intent. Notification extras choose a screen by
     * module and type, matched case-insensitively. For example, module "Movies" with type "Buffet"
     * opens MovieBuffetActivity with request code 0. A "live chat" notification only starts the
     * chat session check and returns before notification 200 is cancelled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Intent intent1;
        setIntent(intent);
        boolean isNofification = false;
        String url = "", notificationModule = "", name = "", type = "", icon = "";
        // If reading the extras throws, the values read so far are kept and the rest stay at their
        // empty defaults.
        try{
            Bundle bundle = intent.getExtras();
            if (bundle == null ) {
                return;
            }else{
                isNofification = bundle.getBoolean("notification",false);
                // Clears the flag on the stored intent so later reads through getIntent see it as
                // already handled; the local copy keeps the original value.
                getIntent().putExtra("notification", false);

                url = bundle.getString("notification_url", "");
                notificationModule = bundle.getString("notification_module", "");
                name = bundle.getString("notification_module_name", "");
                type = bundle.getString("notification_module_type", "");
                icon = bundle.getString("notification_module_icon", "");
            }
        }catch (Exception e){
            // keep the values read before the failure
        }

        if(isNofification){
            if (notificationModule.toLowerCase().equals("live chat")){
                new ChatSessionCheckAsync().execute();
                return;
            }
            else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancel(200);
            }

            // Request code 0 is used for every module except room service, which uses 1001.
            int activityCode = 0;
            switch (notificationModule.toLowerCase()){
                case "promotions":
                    intent1 = new Intent(this, PromotionDetailActivity.class);
                    break;
                case "movies":
                    // A null type goes to the same screen as an unmatched type:
                    // MovieDetailActivity here and PromoImageActivity for promoads.
                    if (type != null) {
                        switch (type.toLowerCase()) {
                            case "buffet":
                                intent1 = new Intent(this, MovieBuffetActivity.class);
                                break;
                            default:
                                intent1 = new Intent(this, MovieDetailActivity.class);
                                break;
                        }
                    }else{
                        intent1 = new Intent(this, MovieDetailActivity.class);
                    }
                    break;
                case "promoads":
                    if (type != null) {
                        switch (type.toLowerCase()) {
                            case "promo_video":
                                intent1 = new Intent(this, PromoVideoActivity.class);
                                break;
                            default:
                                intent1 = new Intent(this, PromoImageActivity.class);
                                break;
                        }
                    }else {
                        intent1 = new Intent(this, PromoImageActivity.class);
                    }
                    break;
                case "room service":
                    intent1 = new Intent(this, ItemDetailActivity.class);
                    activityCode= 1001;
                    break;
                case "room request":
                    intent1 = new Intent(this, RoomRequestActivity.class);
                    break;
                // Any unmatched module, including an empty one, opens GenericDetailActivity.
                default:

                    intent1 = new Intent(this, GenericDetailActivity.class);
            }
            try{
                // Every target gets the URL, module name, icon URL and a NOTIF flag; failures
                // while starting it are only printed.
                intent1.putExtra("BUNDLE_URL", url);
                intent1.putExtra("BUNDLE_NAME", name);
                intent1.putExtra("NOTIF", true);
                intent1.putExtra(CoreActivity.ICON_URL, icon);
                startChildActivityForResult(intent1, activityCode);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-applies the chat icon, since the live chat setting may have changed while paused;
        // chatButton must exist, so setContentView has to have run. Re-registering this as the
        // data holder's activity makes it current again after another screen was on top.
        super.onResume();

        // LiveChat Button
        if (Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()) {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        }

        Core.getInstance().getDataHolder().setActivity(this);
    }

    /**
     * Brings each activity in the accumulated stack to the front in list order, so the last one
     * ends on top. Before Nougat it moves each activity's task by id; otherwise it relaunches each
     * stored intent.
     */
    public void reOrderStackT() {

        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        for (Activity stack : AltetiaApplication.touriezAccumulatedStackClasses) {

            if (AltetiaApplication.IsBeforeAndroidNougat  && am != null)
                am.moveTaskToFront(stack.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            else {
                Intent nextIntent = stack.getIntent();
                // setFlags replaces any flags on the stored intent. With REORDER_TO_FRONT an
                // existing instance is brought forward rather than a new one created, with no
                // animation.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(nextIntent);
            }
        }
    }

    /**
     * An argument of 3 keeps the current playAds value; any other value stops ads. The views are
     * looked up again on each call, and the catch covers a layout or player that is not there yet,
     * leaving the remaining views unchanged.
     */
    public void resetAdCountdown(int intent) {
        if (intent != 3) {
            playAds = false;
        }
        ads_countdown_tv = (CacheTextView) findViewById(R.id.ads_countdown);
        ads_sb = (SeekBar) findViewById(R.id.ads_seekbar);
        ads_skip_ly = (LinearLayout) findViewById(R.id.ads_skip_ly);
        ads_min_max_img = (ImageView) findViewById(R.id.ads_min_max);
        ads_visit_tv = (CacheTextView) findViewById(R.id.ads_visit);
        try {
            if (getPlayer() != null) {
                getPlayer().toggleAds(playAds);
            }
            ads_countdown_tv.setVisibility(View.GONE);
            ads_sb.setVisibility(View.GONE);
            ads_min_max_img.setVisibility(View.GONE);
            ads_visit_tv.setVisibility(View.GONE);
            ads_skip_ly.setVisibility(View.GONE);
        } catch (Exception e) {
            // not lived yet
        }
    }

    /**
     * Returns null when no fragment is in the player holder, so callers check before use.
     */
    public MediaPlayerFragment getPlayer(){
        return ((MediaPlayerFragment)getFragmentManager().findFragmentById(
                R.id.axlibrary_video_player_fragment_holder));
    }

    /**
     * Sizes the badge by digit count. For example, 5 uses the fixed square size and shows " 5 ",
     * 42 wraps its content and shows " 42 ", and 150 shows " +99 ". Zero or less hides and clears
     * it. A positive count makes it visible only when the player is not rotated, but does not hide
     * it when the player is rotated.
     */
    public void setChatTotal() {
        if (chatCountLabel != null) {
            int total = Core.getInstance().getDataHolder().getChatUnreadTotal();
            if (total > 0) {
                if (total > 99) {
                    chatCountLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" +99 ");
                }else if (total > 9) {
                    chatCountLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" " + total + " ");
                }else {
                    int dimension = (int) getResources().getDimension(R.dimen.toolbar_inbox_indicator_single_char_width_height);
                    chatCountLabel.getLayoutParams().width = dimension;
                    chatCountLabel.getLayoutParams().height = dimension;
                    chatCountLabel.setBackgroundResource(R.drawable.chat_unread_count_bg);
                    chatCountLabel.setText(" " + total + " ");
                }
                if (!isPlayerRotate )
                    chatCountLabel.setVisibility(View.VISIBLE);
            } else {
                chatCountLabel.setVisibility(View.GONE);
                chatCountLabel.setText("");

            }
        }
    }

    /**
     * The order matters: the container must be found, and initObject run, before the subclass
     * layout is inflated into it. The frame is then set as content, so the toolbar views can be
     * found. setIcon runs only after icon and textView are assigned, and setSupportActionBar must
     * come before getSupportActionBar.
     */
    @Override
    public void setContentView(int layoutResID) {

        RelativeLayout fullView = (RelativeLayout)getLayoutInflater().inflate(R.layout.core_toolbar, null);
        activityContainer = (FrameLayout)fullView.findViewById(R.id.activity_content);

        initObject();
        // attachToRoot is true, so the subclass layout becomes a child of the content frame.
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullView);

        // The labels are loaded here, so the permission dialogs, ad texts and messages that use
        // lgm need this to have run first.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_extern = findViewById(R.id.toolbar_external);
        Core.getInstance().getDataHolder().setToolbar(toolbar_extern);
        (textView = (TextViewPlus)fullView.findViewById(R.id.title)).setTypeface(heroFont);
        icon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        backButton = (ImageView) toolbar.findViewById(R.id.toolbar_back);

        setIcon();

        setSupportActionBar(toolbar);
        // The built-in title is hidden because setTitle writes to the custom title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        altetia = (ImageView) fullView.findViewById(R.id.altetia);
        altetia.setImageResource(R.drawable.ic_main_menu);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chatButton = (ImageView) toolbar.findViewById(R.id.toolbar_chat);
        chatLy = (RelativeLayout) toolbar.findViewById(R.id.toolbar_chat_ly);
        //if is livechat profile
        if (Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat()) {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else {
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        }

        chatCountLabel = (TextViewPlus) findViewById(R.id.chat_unread_count_core);

        altetia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The menu opens only after the current activity has been blurred; on a blur
                    // error, or a runtime exception, nothing opens.
                    BlurBehind.getInstance().execute(Core.getInstance().getDataHolder().getActivity(), new OnBlurCompleteListener() {

                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(Core.getInstance().getDataHolder().getActivity(), AltetiaActivity.class);
                            // Request code 1003 sends the menu's result to onActivityResult, where
                            // 2007 starts the login flow.
                            startChildActivityForResult(intent, 1003);
                            // No transition animation is played, so the menu appears directly over
                            // the blurred screen.
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void onBlurError() {

                        }
                    });
                } catch (RuntimeException e) {
                    // blur failures are ignored
                }
            }
        });

        getToolbar().setBackgroundColor(Core.getInstance().getDataHolder().getBaseColor());

        chatLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before the chat session check starts; it is not
                // dismissed in this method.
                loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(Core.getInstance().getDataHolder().getCurrentActivity(), lgm.getMessages().getLoading(), false);
                loginProgressDialog.show();
                new ChatSessionCheckAsync().execute();
            }
        });
    }

    public Toolbar getToolbar(){
        return toolbar;
    }

    /**
     * A non-empty ICON_URL extra replaces the shared iconUrl before loading; otherwise the URL
     * stored earlier is loaded. When displayTopIcon is false, the title's left margin is set to 0
     * and the icon is hidden. Errors are printed and leave the toolbar as it was.
     */
    void setIcon(){
        try{
            if (displayTopIcon) {
                if (coreBundle != null && coreBundle.getString(ICON_URL) != null &&
                        !"".equals(coreBundle.getString(ICON_URL))) {
                    iconUrl = coreBundle.getString(ICON_URL);
                    Picasso.get().load(iconUrl).into(icon);
                } else {
                    Picasso.get().load(iconUrl).into(icon);
                }
            }else {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textView.getLayoutParams();
                param.setMargins(0, param.topMargin, param.rightMargin, param.bottomMargin);
                textView.setLayoutParams(param);

                icon.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getIconUrl() { return iconUrl; }

    /**
     * Sets a drawable resource as the toolbar icon directly, without Picasso.
     */
    public void setIcon(int resId){
        icon.setImageDrawable(ContextCompat.getDrawable(this, resId));
    }

    @Override
    public void setTitle(CharSequence title){
        // A null title clears the text instead of passing null on.
        if (title == null)
            textView.setText("");
        else
            textView.setText(title.toString());
    }

    public TextViewPlus getChatCountLabel(){
        return chatCountLabel;
    }

    public void setTitleTextColor(int color){
        textView.setTextColor(color);
        // The title is always made bold as well, keeping its current typeface.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public ImageView getAltetia() {
        return altetia;
    }

    /**
     * Does nothing here; subclasses with a bottom bar provide the behaviour.
     */
    public void hideBottomBar(boolean hide) {
        //override point
    }

    /**
     * Sets the badge padding to 2 dp on top and 1 dp elsewhere, shows the current count, and
     * registers a listener so each chat pull refreshes it. A null badge skips all of this.
     */
    public void setupChatIndicator() {
        if (chatCountLabel != null) {
            int paddingTop = Math.round(Utils.convertDpToPixel(2, getApplicationContext()));
            int other_padding = Math.round(Utils.convertDpToPixel(1, getApplicationContext()));
            chatCountLabel.setPadding(other_padding, paddingTop, other_padding, other_padding);
            chatCountLabel.setIncludeFontPadding(false);
            setChatTotal();

            setChatPullListener(new ChatPullListener() {
                @Override
                public void onChatPull() {
                    setChatTotal();
                }
            });
        }
    }


    /**
     * With a network connection it sets up call type 2 with the given callee and opponents and
     * returns true. Without one it shows the no-internet message and returns false.
     */
    public boolean shareCall(int calleeId, String calleeFName, List<Integer> opponentIds, int callType){
        if (Utils.haveNetworkConnection(CoreActivity.this)) {
            RTCSessionManager.getInstance().setCallType(2);
            CallSetting.getInstance().setUpCalling(calleeId, calleeFName, opponentIds, 2, getApplicationContext());
            return true;
        } else {
            Snackbar.make(activityContainer, lgm.getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Starts with request code 0, which no branch of onActivityResult here handles.
     */
    public void startChildActivity(Intent intenet){
        startActivityForResult(intenet, 0);
    }

    /**
     * Every launch in this class goes through this method.
     */
    public void startChildActivityForResult(Intent intent, int requestCode){
        startActivityForResult(intent, requestCode);
    }


    /**
     * true shows the minimize icon and false the maximize icon, with the same drawable for both
     * states, and the button is made visible if it was not. Errors are printed.
     */
    public void setMaxIcon(boolean displayMax) {
        try {
            ads_min_max_img = (ImageView) findViewById(R.id.ads_min_max);

            if (displayMax) {
                ads_min_max_img.setImageDrawable(UIUtils.getStateDrawable(getResources(),
                        R.drawable.axlibrary_video_player_minimize,
                        R.drawable.axlibrary_video_player_minimize));
            } else {
                ads_min_max_img.setImageDrawable(UIUtils.getStateDrawable(getResources(),
                        R.drawable.axlibrary_video_player_maximize,
                        R.drawable.axlibrary_video_player_maximize));
            }
            if (ads_min_max_img.getVisibility() != View.VISIBLE) {
                ads_min_max_img.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are in milliseconds, as the skip logic divides by 1000 for seconds. The bar shows only
     * while more than 1000 ms remain: total 30000 with elapsed 29500 leaves 500, so it is hidden.
     */
    public void updateAdsProgressByPlayer(long total, long elapsedTime, int seekbarProgress) {

        ads_sb = (SeekBar)findViewById(R.id.ads_seekbar);
        if ((total - elapsedTime) > 1000) {
            if (ads_sb.getVisibility() == View.GONE) {
                ads_sb.setVisibility(View.VISIBLE);
            }
            ads_sb.setProgress(seekbarProgress);

        } else {
            ads_sb.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only while more than 1000 ms remain. The seconds left are the skip offset minus the
     * elapsed seconds, rounded. For example, offset 5 and elapsed 2400 give 5 - 2 = 3, so the
     * countdown text shows 3. At elapsed 5000 it reaches 0 and the skip text and icon appear.
     */
    public void updateAdsSkipByPlayer(long total, long elapsedTime) {
        ads_skip_ly =(LinearLayout) findViewById(R.id.ads_skip_ly);
        if ((total - elapsedTime) > 1000) {
            ads_skip_txt = (CacheTextView) ads_skip_ly.findViewById(R.id.ads_skip_txt);
            ads_skip_img = (ImageView) ads_skip_ly.findViewById(R.id.ads_skip_img);
            if (ads_skip_ly.getVisibility() == View.GONE) {
                ads_skip_ly.setVisibility(View.VISIBLE);
            }

            String skiptext;
            int seconds = ads_skip_latest - (int) Math.round(elapsedTime / 1000.0);
            if (ads_skip_latest > 0 && seconds > 0) {
                ads_can_skip_now = false;
                // The "<second>" placeholder in the label is turned into a format argument that
                // takes the number of seconds.
                skiptext = String.format(lgm.getTitles().getYou_can_skip_ad_in_seconds().replace("<second>", "%1$d"), seconds);
                if (ads_skip_img.getVisibility() == View.VISIBLE) {
                    ads_skip_img.setVisibility(View.GONE);
                }
            } else if (ads_skip_latest < 0) {
                ads_can_skip_now = false;
                skiptext = lgm.getTitles().getMovie_will_play_after_the_ad();
                if (ads_skip_img.getVisibility() == View.VISIBLE) {
                    ads_skip_img.setVisibility(View.GONE);
                }
            } else {
                ads_can_skip_now = true;
                skiptext = lgm.getTitles().getSkip_ad();
                if (ads_skip_img.getVisibility() == View.GONE) {
                    ads_skip_img.setVisibility(View.VISIBLE);
                }
            }

            ads_skip_txt.setText(skiptext);
        } else {
            // Near the end of the ad the skip box is hidden and skipping is disabled.
            ads_skip_ly.setVisibility(View.GONE);
            ads_can_skip_now = false;
        }
    }

    /**
     * Shows "Ad " followed by the remaining time while more than 1000 ms remain, and hides the
     * text otherwise.
     */
    public void updateWebActUIByPlayer(long total, long elapsedTime) {
        ads_countdown_tv = (CacheTextView)findViewById(R.id.ads_countdown);
        if ((total - elapsedTime) > 1000) {
            if (ads_countdown_tv.getVisibility() == View.GONE) {
                ads_countdown_tv.setVisibility(View.VISIBLE);
            }
            ads_countdown_tv.setText("Ad " + UIUtils.getAdsTimeString(total - elapsedTime));

        } else {
            ads_countdown_tv.setVisibility(View.GONE);
        }
    }

    public void updateAdsElapsedTime(long elapsedTime) {
        this.adsWatchedElapsed = elapsedTime;
    }


}
