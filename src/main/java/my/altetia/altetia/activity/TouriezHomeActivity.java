/*
 * Builds and drives the home screen: a parallax scroll page filled from the timeline model in
 * Core's data holder (header image, logo, menus, promotions), a chat button with an unread badge,
 * a bottom tab bar and a media-cast button. The cast button starts and binds WSCastService; once
 * bound, checkLogin either pairs with a TV (after a Wi-Fi check) or asks for camera permission and
 * opens the barcode scanner. Scanner and menu results come back through onActivityResult, which
 * runs LogIn and sets login listeners that show the cast button and can resume pairing. Permission
 * request codes 4 and 2 map to scanner request codes 3001 and 1 in onRequestPermissionsResult.
 * shareSetIntent reads notification extras from the launching or new intent and either prompts for
 * login or opens the notified screen.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.promo.TouriezPromoImageActivity;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.SocialData;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.TouriezPromotionViewCreator;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.viewCreators.HomeActivityViewCreator;

/**
 * Inherits mScrollView, initObject, doDialog, LogIn and the listener setters from
 * TouriezShareActivity; the scroll callbacks drive the toolbar fade and the header parallax.
 */
public class TouriezHomeActivity extends TouriezShareActivity implements ObservableScrollViewCallbacks {

	ImageView chatButton;
	RelativeLayout chatLy;
	/**
	 * Holds SystemClock.elapsedRealtime() of the last accepted chat tap. It starts at 0, so the
	 * first tap passes once the device has been up for more than 3 seconds.
	 */
	private long mLastClickTimeChat = 0;
    /**
     * True only between onServiceConnected and onServiceDisconnected. It decides whether a cast
     * tap goes straight to checkLogin and whether onDestroy unbinds.
     */
    private boolean isBound = false;
    /**
     * This flag and the url/module strings below are filled by shareSetIntent from intent extras,
     * and keep their earlier values when the intent has no extras.
     */
    boolean notification;
    /**
     * Set by clickSnapMe and passed to LogIn when the scanner returns on request code 1.
     */
    public boolean toChatAct = false;
    String url;
    String moduleName;
    String moduleIcon;
    String type;
    String module;
    Toolbar mToolbarView;
    ImageView mImageView;
    ImageView mediaCastButton;
    ImageView logo;
    RelativeLayout relativeLayout;
    /**
     * Tourism background colour. The toolbar shows it with an alpha that depends on scroll
     * position.
     */
    int baseColor;
    /**
     * Scroll distance over which the toolbar goes from transparent to fully opaque.
     */
    int mParallaxImageHeight;
    TextViewPlus chatCountLabel;
    ImageView altetia;
    View topGradient;
    TimeLineApiModel.LangModel lgm;
    TimeLineApiModel timeLineApiModel;

    /**
     * Assigned in onCreate from the data holder's getLoginData(); checkLogin and clickSnapMe copy
     * email and access token into it before scanning.
     */
    LoginDataModel loginData;
    public WSCastService mService;
    /**
     * Binding callbacks for the cast flow: once the service is bound, onServiceConnected continues
     * straight into checkLogin.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to LocalBinder gives direct access to the service instance, which works
            // only for a binder returned in the same process.
            mService = ((WSCastService.LocalBinder) service).getService();
            isBound = true;
            checkLogin();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            isBound = false;
        }
    };

    /**
     * Worked example with mParallaxImageHeight 300: scrollY 150 gives alpha 0.5, and scrollY 600
     * is clamped to 1 by Math.min, so the toolbar stays opaque past the image.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate image
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // scrollY / 2 is integer division (151 gives 75), so the header layout moves at half the
        // scroll speed, giving the parallax effect.
        ViewHelper.setTranslationY(relativeLayout, scrollY / 2);
        topGradient.setAlpha(alpha);
    }

    /**
     * Left empty; ObservableScrollViewCallbacks requires it.
     */
    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Left empty; ObservableScrollViewCallbacks requires it.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * If the stored login flag is set, goes on to pairing. Otherwise it fills loginData and scans
     * a QR code: with camera permission it opens the scanner on request 3001, and without it asks
     * for permission with code 4, which onRequestPermissionsResult turns into that same scanner
     * launch.
     */
    private void checkLogin() {
        if(Core.getInstance(true).getDataHolder().getLoginData().isFlag()){
            doPairingAfterLogin();
        }else{

            loginData.setEmail(Core.getInstance(true).getDataHolder().getLoginData().getEmail());
            loginData.setAccessToken(Core.getInstance(true).getDataHolder().getAccessToken());

            if (ContextCompat.checkSelfPermission(TouriezHomeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TouriezHomeActivity.this, new String[]{Manifest.permission.CAMERA},
                        4);
            } else {
                startActivityForResult(new Intent(TouriezHomeActivity.this, BarcodeScannerAltetia.class), 3001);
            }
        }
    }

    /**
     * Pairing only goes ahead on Wi-Fi; without it, a Wi-Fi dialog from the superclass is shown.
     */
    private void doPairingAfterLogin() {
        if (TouriezShareActivity.isWifiAvailable(this)) {
            doPairingAfterCheckWifi();
        } else {
            TouriezShareActivity.doWifiDialog(this);
        }
    }

    /**
     * When no TV connection exists, pairing starts with request 100. When one exists, the user is
     * asked to unpair, using dialog flag 4, and the listener below handles the answer.
     */
    private void doPairingAfterCheckWifi() {
        if(!WSCastService.isConnectedToTV){
            mService.pairing(this, 100, null);
        }else{
            String title = null;
            String msg = lgm.getMessages(true).getUnpair_with_tv_now();
            String posBtn = lgm.getButtons(true).getYes();
            String negBtn = lgm.getButtons(true).getNo();
            Integer icon = null;
            Drawable logo = this.getDrawable(R.drawable.tv_disconnected);
            final int pairingFlag = 4;
            doDialog(icon, msg, posBtn, negBtn, title, logo, pairingFlag);

            // The listener closes WSCastService.webConn for any request code it receives; only for
            // code 4 with SendStopCommandToTVStick set does it first send request 107 and wait.
            setPairingClickListener(new TouriezShareActivity.PairingClickListener() {
                @Override
                public void onPairingClicked(int requestCode) {
                    if (requestCode == 4) {
                        try {
                            if (WSCastService.SendStopCommandToTVStick) {
                                mService.SendRequestToTV(TouriezHomeActivity.this, 107, null, null);
                                // The one-second wait blocks the calling thread between sending
                                // the request and closing the connection.
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    WSCastService.webConn.close();
                }
            });
        }
    }

    /**
     * Public entry point for the scan-to-login flow. It uses permission code 2 and scanner request
     * 1; openLiveChat is kept in toChatAct for the LogIn that follows.
     */
    public void clickSnapMe(boolean openLiveChat){
        toChatAct = openLiveChat;

        loginData.setEmail(Core.getInstance(true).getDataHolder().getLoginData().getEmail());
        loginData.setAccessToken(Core.getInstance(true).getDataHolder().getAccessToken());

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TouriezHomeActivity.this, new String[]{android.Manifest.permission.CAMERA},
                    2);
        } else {
            startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles results from three flows: the snap scan (1), the menu activity opened from the logo
     * (1003) and the cast scan (3001). Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        case 1: {
            // The scanner reports success with result code 1. Any other result, including a
            // cancel, leaves login untouched.
            if (resultCode == 1) {
                String qrCode = "";
                // qrCode stays "" when the result carries no extras.
                if (data.getExtras() != null) {
                    qrCode = data.getExtras().getString("result");
                }
                loginData.setQrCode(qrCode);
                (new LogIn(loginData, toChatAct)).execute();
                // After this login, the cast button is shown only when the account is not
                // pre-demo, a hotel model exists and it reports a hotel device; in every other
                // case it is hidden.
                setMenuLoginListener(new TouriezShareActivity.MenuLoginListener() {
                    @Override
                    public void onMenuLoginCompleted() {
                        if (!Core.getInstance(true).getDataHolder().getLoginData().isPreDemo() && Core.getInstance(true).getDataHolder().getIsHotelApiModel() != null && Core.getInstance(true).getDataHolder().getIsHotelApiModel().isHotelDevice()) {
                            mediaCastButton.setVisibility(View.VISIBLE);
                        } else {
                            mediaCastButton.setVisibility(View.GONE);
                        }
                    }

                });
            }

            break;
        }
        case 1003: {
            // Result 2007 from the menu activity starts the snap scan without opening live chat.
            if(resultCode == 2007){
                clickSnapMe(false);
            }
            break;
        }
        case 3001: {
            if (resultCode == 1) {
                // Here the code goes into the data holder's login data directly, and LogIn is
                // built with 3 instead of a chat flag.
                String qrCode = data.getExtras().getString("result");
                Core.getInstance(true).getDataHolder().getLoginData().setQrCode(qrCode);
                (new LogIn(Core.getInstance(true).getDataHolder().getLoginData(), 3)).execute();

                // The login listener is set only for hotel data. Without it, nothing shows the
                // cast button or resumes pairing after this login.
                if(Core.getInstance(true).getDataHolder().isHotel()) {
                    setLoginListener(new TouriezShareActivity.LoginListener() {
                        @Override
                        public void onLoginCompleted() {
                            if (!Core.getInstance(true).getDataHolder().getLoginData().isPreDemo() && Core.getInstance(true).getDataHolder().getIsHotelApiModel() != null && Core.getInstance(true).getDataHolder().getIsHotelApiModel().isHotelDevice()) {
                                mediaCastButton.setVisibility(View.VISIBLE);

                                // Once the cast button is shown, the cast flow picks up again from
                                // the Wi-Fi check.
                                doPairingAfterLogin();
                            } else {
                                mediaCastButton.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
            break;
        }
        }
    }

    /**
     * Back never finishes this activity. It sends this task to the background, along with the task
     * of the first accumulated activity if there is one; a failure there is only printed.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        if(AltetiaApplication.altetiaAccumulatedStackClasses.size() > 0){
            try {
                AltetiaApplication.altetiaAccumulatedStackClasses.get(0).moveTaskToBack(true);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Labels and the timeline model are read first because the rest of onCreate and later
        // dialogs depend on them.
        lgm = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);

        // Registers this activity in the data holder. The cast button and onResume register it
        // again.
        Core.getInstance(true).getDataHolder().setActivity(this);
        timeLineApiModel = Core.getInstance(true).getDataHolder().getTimeLineApiModel(true);

        mToolbarView = findViewById(R.id.toolbar);

        baseColor = timeLineApiModel.getTourism(true).getBgcolor(true);

        Core.getInstance(true).getDataHolder().setBaseColor(baseColor);

        topGradient = findViewById(R.id.top_gradient);

        altetia = findViewById(R.id.altetia);

        altetia.setImageResource(R.drawable.touriez_menu);

        chatCountLabel = findViewById(R.id.chat_unread_count_home);

        int unreadChatBoxHorizontalPaddingPx = Math.round(Utils.convertDpToPixel(2, getApplicationContext()));
        int unreadChatBoxVerticalPaddingPx = Math.round(Utils.convertDpToPixel(1, getApplicationContext()));

        // setPadding takes left, top, right, bottom, so the 2dp value pads the top and the 1dp
        // value pads the other three sides.
        chatCountLabel.setPadding(unreadChatBoxVerticalPaddingPx, unreadChatBoxHorizontalPaddingPx, unreadChatBoxVerticalPaddingPx, unreadChatBoxVerticalPaddingPx);
        chatCountLabel.setIncludeFontPadding(false);

        // Each chat pull refreshes the unread badge.
        setChatPullListener(new TouriezShareActivity.ChatPullListener() {
            @Override
            public void onChatPull() {
                setChatTotal();
            }
        });

        altetia.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {
            // The menu opens only after the blur finishes, with request 1003 and no transition
            // animation. On a blur error nothing opens.
            BlurBehind.getInstance().execute(TouriezHomeActivity.this, new OnBlurCompleteListener() {
                @Override
                public void onBlurComplete() {
                    Intent intent = new Intent(TouriezHomeActivity.this, TouriezAltetiaActivity.class);
                    intent.putExtra("TRACE_REQ_CODE", 1003);
                    TouriezHomeActivity.this.startActivityForResult(intent, 1003);
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onBlurError() {
                }
            });

            }
        });

        // The toolbar is set to a solid colour before becoming the action bar, then reset to alpha
        // 0 further down so it starts transparent over the header image.
        mToolbarView.setBackgroundColor(baseColor);
        setSupportActionBar(mToolbarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // mScrollView is the inherited field. It is set here before initObject and set again to
        // the same view below.
        mScrollView = findViewById(R.id.activity_home_observableScrollView);
        initObject();
        mImageView = findViewById(R.id.activity_home_main_imageView);
        logo = findViewById(R.id.activity_home_main_logo);
        relativeLayout = findViewById(R.id.activity_home_main_relative);

        Picasso.get().load(timeLineApiModel.getTourism(true).getSmartphone()).into(mImageView);

        // The logo loads only when a non-empty logo URL exists; otherwise the logo view keeps its
        // layout content.
        if(timeLineApiModel.getTourism(true).getLogo() != null && !timeLineApiModel.getTourism(true).getLogo().isEmpty())
            Picasso.get().load(timeLineApiModel.getTourism(true).getLogo()).into(logo);


        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, baseColor));
        mScrollView = findViewById(R.id.activity_home_observableScrollView);
        mScrollView.setScrollViewCallbacks(this);

        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        LinearLayout linearLayout = findViewById(R.id.activity_home_linearLayout);
        HomeActivityViewCreator homeActivityViewCreator = new HomeActivityViewCreator(true);
        // Menus are drawn first, then the language header may be dropped, then promotions are
        // added below the menus when the list is non-empty. Any exception is swallowed, which
        // skips the rest of this block but lets onCreate continue.
        try {
            homeActivityViewCreator.drawMenus(this, baseColor, timeLineApiModel.getMenus(), linearLayout);


            if(timeLineApiModel.getLanguages().isChange_to_default_language()){
                Core.getInstance(true).getNetConnection().dropLangHeader(this, true);
            }

            if(timeLineApiModel.getLatestUpdates() != null){
                if(timeLineApiModel.getLatestUpdates().getList().size() > 0) {
                    TouriezPromotionViewCreator viewCreator = new TouriezPromotionViewCreator();
                    viewCreator.drawPromos(TouriezHomeActivity.this, baseColor, Core.getInstance(true).getDataHolder().getBaseColorDark(), timeLineApiModel.getLatestUpdates().getList(), linearLayout, Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLatestUpdates().getLabel(), mScrollView);
                }
            }
        } catch (Exception e){

        }

        chatButton = findViewById(R.id.activity_home_chat);
        chatLy = findViewById(R.id.activity_home_chat_ly);
        mediaCastButton = findViewById(R.id.media_cast_icon);
        // If the service is already bound, a tap goes straight to checkLogin. Otherwise the
        // service is started when not running, then bound with flags 0; without BIND_AUTO_CREATE
        // the bind only connects to a service that exists, which is why startService comes first.
        mediaCastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Core.getInstance().getDataHolder().setActivity(TouriezHomeActivity.this);
                if (isBound) {
                    checkLogin();
                    return;
                }
                if (!WSCastService.isServiceRunning)
                    startService(new Intent(getApplicationContext(), WSCastService.class));
                bindService(new Intent(TouriezHomeActivity.this, WSCastService.class), connection, 0);
            }
        });


        // Set before any login or scan callback can read it.
        loginData = Core.getInstance(true).getDataHolder().getLoginData();

        // The chat icon depends on the live-chat flag; onResume repeats this so a changed flag is
        // picked up.
        if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()){
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else{
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        }

        chatLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within 3 seconds
                if (SystemClock.elapsedRealtime() - mLastClickTimeChat < 3000){
                    return;
                }
                // Only accepted taps update the timestamp, so taps arriving inside the 3 second
                // window do not extend it.
                mLastClickTimeChat = SystemClock.elapsedRealtime();
                showLiveChatScreen();
            }
        });

        // Hidden at start; only the login listeners in onActivityResult make it visible.
        mediaCastButton.setVisibility(View.GONE);

        // Handles the launch intent with login prompts allowed.
        shareSetIntent(true);

        ((LinearLayout) findViewById(R.id.main_bottom_ly)).setVisibility(View.VISIBLE);
        (findViewById(R.id.main_bottom_left_btn)).setBackgroundColor(getResources().getColor(R.color.touriezSplashBg));
        ((ImageView)findViewById(R.id.main_bottom_left_btn_img)).setImageResource(R.drawable.touriez_bottom_touriez_focus);
        ((TextViewPlus)findViewById(R.id.main_bottom_left_btn_txt)).setText(AltetiaApplication.bottomBarLeftMalaysiaT);
        ((TextViewPlus)findViewById(R.id.main_bottom_left_btn_txt)).setTextColor(Color.WHITE);
        ((TextViewPlus)findViewById(R.id.main_bottom_right_btn_txt)).setText(AltetiaApplication.bottomBarRightHotelT);

        (findViewById(R.id.main_bottom_right_btn)).setOnClickListener(new View.OnClickListener() {
            // The right tab brings accumulated activities back to the front when there are any;
            // otherwise it opens Splash with SwitchTab set. Both paths suppress the transition on
            // the home activity held by the data holder.
            @Override
            public void onClick(View v) {
                Activity mActivity = Core.getInstance(true).getDataHolder().getTouriezHomeAct();
                if(AltetiaApplication.altetiaAccumulatedStackClasses.size() > 0) {
                    reOrderStackR();
                } else {
                    Intent intent = new Intent(mActivity, Splash.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("SwitchTab", true);
                    startActivity(intent);
                }
                mActivity.overridePendingTransition(0, 0);
            }
        });

        // The location prompt is tried only once: the flag is saved before asking, so a later
        // launch skips it even if permission was refused. Request 4001 matches neither camera
        // code, so its result goes to super.
        final SharedPreferences defaultSharedPreferences = getSharedPreferences("quickSettings", MODE_PRIVATE);
        if (!defaultSharedPreferences.getBoolean("dontShowLocPermPageBool", false)) {
            final SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("dontShowLocPermPageBool", true);
            editor.apply();

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        4001);
            }
        }
    }

    /**
     * Unbinds only when bound, because unbinding a connection that is not bound throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBound)
            unbindService(connection);
    }

    /**
     * setIntent lets shareSetIntent read the new extras. Passing false means a new intent opens
     * its target without login prompts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        overridePendingTransition(0, 0);
        shareSetIntent(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        int activityRequestCode;
        // Worked example: code 4 maps to scanner 3001, the cast flow. Any other code maps to
        // scanner 1 with permission code 2, so 2 matches, while 4001 fails the check below and
        // goes to super.
        int permissionRequestCode;
        if (requestCode == 4){
            activityRequestCode = 3001;
            permissionRequestCode = 4;
        } else {
            activityRequestCode = 1;
            permissionRequestCode = 2;
        }
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array counts as not granted. Denial without a rationale, such
            // as "don't ask again", leaves nothing shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), activityRequestCode);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // The request code is copied into a final local so the dialog's anonymous listener
                // can capture it; OK asks again with the same code.
                final int retryRequestCode = permissionRequestCode;
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setMessage(R.string.camera_request_dialog).setPositiveButton(lgm.getButtons(true).getOk(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ActivityCompat.requestPermissions(TouriezHomeActivity.this, new String[]{Manifest.permission.CAMERA},
                                retryRequestCode);
                    }
                }).setNegativeButton(lgm.getButtons(true).getCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only tells the user with a snackbar; the scan flow stops here.
                        showSnackbar(TouriezHomeActivity.this.getResources().getString(R.string.camera_request_refused));
                    }
                }).create();

                alertDialog.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    /**
     * Restored state is not used. The app restarts from TouriezSplash with FORCE_HOME in a new,
     * cleared task, and every activity with this affinity is finished.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Intent intent = new Intent(this, TouriezSplash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Refreshes the chat icon and unread badge each time the screen returns, and registers this
     * activity again; a failure there is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Core.getInstance(true).getDataHolder().getTimeLineApiModel().isEnable_live_chat()){
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        } else{
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
        }

        setChatTotal();

        try {
            Core.getInstance(true).getDataHolder().setActivity(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override   
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Brings every accumulated activity forward. With IsBeforeAndroidNougat set and an
     * ActivityManager available, each task is moved to the front; otherwise each activity's own
     * intent is restarted with REORDER_TO_FRONT.
     */
    public void reOrderStackR() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (Activity activity : AltetiaApplication.altetiaAccumulatedStackClasses) {
            if (AltetiaApplication.IsBeforeAndroidNougat && mActivityManager != null) {
                mActivityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            } else {
                Intent intent = activity.getIntent();
                // When the intent has extras, its notification extra is reset to false so the
                // reordered activity does not treat it as a new notification.
                if (intent.getExtras() != null) {
                    intent.putExtra("notification", false);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    /**
     * Worked example: 150 shows " +99 " on the wide background, 42 shows " 42 " on the wide
     * background, 5 shows " 5 " in a fixed square, and 0 or a negative count hides the label and
     * clears its text.
     */
    void setChatTotal(){
        if (chatCountLabel != null){
            int chatUnreadCount = Core.getInstance(true).getDataHolder().getChatUnreadTotal();
            if (chatUnreadCount > 0) {
                if (chatUnreadCount > 99){
                    chatCountLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" +99 ");
                }else if(chatUnreadCount > 9){
                    chatCountLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg_multi_chars);
                    chatCountLabel.setText(" " + chatUnreadCount + " ");
                } else {
                    final int unreadChatBoxWidthHeight = (int) getResources().getDimension(R.dimen.toolbar_inbox_indicator_single_char_width_height);
                    chatCountLabel.getLayoutParams().width = unreadChatBoxWidthHeight;
                    chatCountLabel.getLayoutParams().height = unreadChatBoxWidthHeight;
                    chatCountLabel.setBackgroundResource(R.drawable.touriez_chat_unread_count_bg);
                    chatCountLabel.setText(" " + chatUnreadCount + " ");
                }
                // The layout params are changed in place, so requestLayout is needed to apply the
                // new size.
                chatCountLabel.requestLayout();
                chatCountLabel.setVisibility(View.VISIBLE);
            } else {
                chatCountLabel.setVisibility(View.GONE);
                chatCountLabel.setText("");
            }
        }
    }

    void shareSetIntent(boolean login){
        try {
            // Any exception while reading extras is swallowed, leaving the fields with their
            // earlier values.
            Bundle bundle = this.getIntent().getExtras();

            if (bundle != null) {
                notification = bundle.getBoolean("notification", false);
                // Clears the flag in the stored intent so a later read of the same intent does not
                // handle the notification again.
                this.getIntent().putExtra("notification", false);
                url = bundle.getString("notification_url", "");

                module = bundle.getString("notification_module", "");
                moduleName = bundle.getString("notification_module_name", "");
                type = bundle.getString("notification_module_type", "");
                moduleIcon = bundle.getString("notification_module_icon", "");
            }
        } catch (Exception e) {

        }

        // With login false, action stays true and the notification opens directly. With login true
        // and no session, a login prompt replaces it; with a session, handleAutoStart runs and
        // then it opens.
        if(notification){
            boolean action = true;

            if(login){
                if((Core.getInstance(true).getDataHolder().getSession() == null) || (Core.getInstance(true).getDataHolder().getSession().isEmpty())){
                    action = false;
                    SharedPreferences sharedPreferences = getSharedPreferences("altetia_fb", MODE_PRIVATE);
                    final SharedPreferences sharedPreferences_go = getSharedPreferences("altetia_go", MODE_PRIVATE);

                    // Stored altetia_fb data with an id takes precedence over altetia_go data.
                    if(sharedPreferences.contains("id") || sharedPreferences_go.contains("gender")) {
                        // Saved altetia_fb data with an id takes precedence over altetia_go data.
                        // A profile with a first name prefills the login form; otherwise
                        // doSocial(9, this) runs.
                        if(sharedPreferences.contains("id")){
                            SocialData socialData = FbActivity.printAdvanced(this, true);
                            if ((socialData.getFname() != null) && !(socialData.getFname().isEmpty()))
                                showTouriezLoginForm(0, socialData.getFname(), socialData.getEmail(), "", socialData.getBdate(), socialData.getGender(), socialData.getId(), socialData.getLname());
                            else{
                                doSocial(9, this);
                            }
                        } else {
                            if(sharedPreferences_go.contains("gender")){
                                String account = "";

                                // Only this branch checks socialData for null before reading the
                                // first name.
                                SocialData socialData = GoActivity.printAdvanced(this, true);
                                if((socialData != null) && (socialData.getFname() != null) && (!socialData.getFname().isEmpty()))
                                    showTouriezLoginForm(0, socialData.getFname(), socialData.getEmail(), account, socialData.getBdate(), socialData.getGender(), socialData.getId(), socialData.getLname());
                                else{
                                    doSocial(9, this);
                                }
                            }else{
                                doSocial(9, this);
                            }
                        }
                    } else {
                        doSocial(9, this);
                    }
                } else {
                    action = true;
                    handleAutoStart();
                }
            }

            if (action) {
                // A livechat module opens the chat screen. Any other module cancels notification
                // 200 and opens the promo image screen for "promotions" or the details screen for
                // everything else, passing url, name and icon.
                if (module.toLowerCase().equals("livechat")){
                    showLiveChatScreen();
                } else {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(200);
                    }

                    Intent mIntent;

                    switch (module.toLowerCase()) {
                        case "promotions": {
                            mIntent = new Intent(getApplicationContext(), TouriezPromoImageActivity.class);
                            break;
                        }
                        default:
                            mIntent = new Intent(getApplicationContext(), TouriezDetailsActivity.class);
                            break;
                    }
                    try {
                        mIntent.putExtra("BUNDLE_URL", url);
                        mIntent.putExtra("BUNDLE_NAME", moduleName);
                        mIntent.putExtra("NOTIF", true);
                        mIntent.putExtra("ICON_URL", moduleIcon);
                        startActivityForResult(mIntent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            // With no notification, the same login prompts run when login is allowed and no
            // session exists; nothing else happens.
            if(login) {
                if ((Core.getInstance(true).getDataHolder().getSession() == null) || (Core.getInstance(true).getDataHolder().getSession().isEmpty())) {
                    SharedPreferences sharedPreferences = getSharedPreferences("altetia_fb", MODE_PRIVATE);
                    final SharedPreferences sharedPreferences_go = getSharedPreferences("altetia_go", MODE_PRIVATE);

                    if (sharedPreferences.contains("id") || sharedPreferences_go.contains("gender")) {
                        if (sharedPreferences.contains("id")) {
                            SocialData socialData = FbActivity.printAdvanced(this, true);
                            if ((socialData.getFname() != null) && !(socialData.getFname().isEmpty()))
                                showTouriezLoginForm(0, socialData.getFname(), socialData.getEmail(), "", socialData.getBdate(), socialData.getGender(), socialData.getId(), socialData.getLname());
                            else {
                                doSocial(9, this);
                            }
                        } else {
                            if (sharedPreferences_go.contains("gender")) {
                                String account = "";
                                SocialData socialData = GoActivity.printAdvanced(this, true);
                                if ((socialData != null) && (socialData.getFname() != null) && (!socialData.getFname().isEmpty()))
                                    showTouriezLoginForm(0, socialData.getFname(), socialData.getEmail(), account, socialData.getBdate(), socialData.getGender(), socialData.getId(), socialData.getLname());
                                else {
                                    doSocial(9, this);
                                }
                            } else {
                                doSocial(9, this);
                            }
                        }
                    } else {
                        doSocial(9, this);
                    }
                }
            }
        }
    }

    /**
     * The snackbar is anchored to the inherited scroll view, so it needs mScrollView to have been
     * set in onCreate.
     */
    public void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(mScrollView, text, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }
}
