/*
 * Builds the hotel home screen from the timeline model that Core's data holder already holds. The
 * screen has a parallax header whose toolbar fades in as the page scrolls, menus and promotions
 * drawn by HomeActivityViewCreator, an unread-chat badge, a cast button, and a bottom bar that
 * switches to the tourism screens. Guest login runs two ways. A QR scan needs camera permission
 * and then opens the scanner with request code 1. doLoginOption starts DoLoginOption and keeps the
 * tapped menu in pendingMenu, so MenuLevelOneAPI opens it once the login succeeds or is not
 * needed. onCreate and onNewIntent both pass a notification extra to shareSetIntent, which opens
 * its target once.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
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

import java.lang.ref.WeakReference;

import my.altetia.altetia.R;
import my.altetia.altetia.activity.promo.PromoImageActivity;
import my.altetia.altetia.activity.promo.PromoVideoActivity;
import my.altetia.altetia.api.MenuLevelOneAPI;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.model.ExtrasModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.OnBlurCompleteListener;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;
import my.altetia.altetia.utils.viewCreators.HomeActivityViewCreator;

/**
 * Home screen of the hotel side, the twin of TouriezHomeActivity: parallax header, hotel menus and
 * promotions from the timeline, chat badge, the menu overlay, QR login and the bottom bar leading
 * to the tourism side.
 */
public class HomeActivity extends ShareActivity implements ObservableScrollViewCallbacks {

    ImageView chatButton;
    RelativeLayout chatLy;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted chat tap; taps less than 3000 ms
     * after it are dropped.
     */
    private long mLastClickTimeChat = 0;
    /**
     * Set by clickSnapMe and doLoginOption. It is handed to LogIn only for a plain scan, that is,
     * when no menu is pending.
     */
    public boolean toChatAct = false;
    Toolbar mToolbarView;
    ImageView mImageView;
    ImageView mediaCastButton;
    ImageView logo;
    ImageView altetia;
    RelativeLayout relativeLayout;
    View topGradient;
    /**
     * Hotel background colour from the timeline. The toolbar, the bottom-right button, the menus
     * and the promotions are all tinted with it.
     */
    int baseColor;
    /**
     * Scroll distance in pixels over which the toolbar goes from clear to fully opaque.
     */
    int mParallaxImageHeight;
    TextViewPlus chatCountLabel;
    /**
     * Labels and button texts from the timeline, used for dialogs, snackbars, the loading text and
     * the bottom bar defaults.
     */
    public TimeLineApiModel.LangModel lgm;
    public ObservableScrollView mScrollView;
    TimeLineApiModel timeLineApiModel;
    LoginDataModel loginData;
    /** Menu waiting for the guest's login before it opens. */
    TimeLineApiModel.HotelMenus pendingMenu;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Fraction of the header scrolled past, capped at 1. With a 300 px header, scrollY 150
        // gives 0.5 and anything from 300 up gives 1. The float cast avoids integer division,
        // which would give 0 until the end.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // The header is shifted down by half the scroll, so it moves up at half the content's
        // speed and gives the parallax effect.
        ViewHelper.setTranslationY(relativeLayout, scrollY / 2);
        topGradient.setAlpha(alpha);
    }

    /**
     * The touch callbacks are required by ObservableScrollViewCallbacks; the header depends only
     * on the scroll position.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * A menu that needs the guest identified first: it opens once the login succeeds or turns
     * out not to be needed.
     */
    public void doLoginOption(String caller, int step, int page, boolean toChatAct, boolean pushBack, TimeLineApiModel.HotelMenus menu) {
        this.toChatAct = toChatAct;
        // Kept in a field rather than captured by the listener. A later clickSnapMe clears it, so
        // this menu no longer opens when that login answers.
        pendingMenu = menu;
        // Starts the login check from the activity that Core holds as current; its outcome arrives
        // through the listener registered just after.
        new DoLoginOption(Core.getInstance().getDataHolder().getCurrentActivity(), this, step, page, true, false, caller, pushBack, false, false).execute();
        setLoginResultListener(new LoginResultListener() {
            @Override
            public void onLoginSuccess(String task) {
                // Opens whichever menu is pending when the result arrives. If doLoginOption was
                // called again meanwhile, that is the newer menu.
                if (pendingMenu != null)
                    afterCheckPMS(pendingMenu);
            }

            @Override
            public void onLoginNotRequired(String task) {
                if (pendingMenu != null)
                    afterCheckPMS(pendingMenu);
            }

            // A cancelled login leaves pendingMenu as it is and opens nothing.
            @Override
            public void onLoginCancel() {
            }
        });
    }

    public void afterCheckPMS(TimeLineApiModel.HotelMenus menu) {
        // MenuLevelOneAPI gets the activity only through a weak reference, so the running task
        // does not keep a closed home screen in memory.
        new MenuLevelOneAPI(new WeakReference<>(this), menu).execute();
    }

    public void clickSnapMe(boolean toChat) {
        toChatAct = toChat;
        // A scan started here belongs to no menu, so onActivityResult takes the plain-login path.
        pendingMenu = null;
        // Copies the session's current access token into loginData before LogIn uses it.
        loginData.setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is answered in onRequestPermissionsResult, which opens the scanner if
            // permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            // Request code 1 comes back to onActivityResult, where result code 1 means a code was
            // read.
            startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 1 counts as a successful scan; a cancelled scanner or any other
                // result is ignored.
                if (resultCode == 1) {
                    // With no extras bundle, an empty code is passed on to LogIn.
                    String qrCode = data.getExtras() != null ? data.getExtras().getString("result") : "";
                    // A login asked for by a menu reports back to it; a plain scan is a menu login.
                    if (pendingMenu != null)
                        new LogIn(loginData, this, qrCode).execute();
                    else
                        new LogIn(loginData, toChatAct, qrCode).execute();
                    // Once a menu login completes, the cast button is checked again, since the
                    // login may have changed loginData.
                    setMenuLoginListener(new MenuLoginListener() {
                        @Override
                        public void onMenuLoginCompleted() {
                            showCastButton();
                        }
                    });
                }
                break;
            // Request code 1003 belongs to the AltetiaActivity menu overlay. Result 2007 starts
            // doLoginOption with a null menu, so nothing opens after that login.
            case 1003:
                // "tap to validate" in the menu
                if (resultCode == 2007)
                    doLoginOption("HomeAct", 2, 1, false, true, null);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are left to ShareActivity.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty grantResults array, which Android sends when the request is interrupted, counts
        // as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 1);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // The explanation dialog shows only when Android asks for one; after a permanent
            // refusal this method shows nothing.
            new AlertDialog.Builder(this, R.style.AlertDialogStyle).setMessage(R.string.camera_request_dialog)
                    .setPositiveButton(lgm.getButtons().getOk(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Asks again with the same request code, so the answer returns to this
                            // method.
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                        }
                    })
                    .setNegativeButton(lgm.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Declining the explanation ends with a short snackbar saying the
                            // camera permission was denied.
                            Snackbar.make(mScrollView, lgm.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the home screen: its task goes to the background, together with the
        // task of the first kept tourism activity.
        moveTaskToBack(true);
        if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0) {
            try {
                // Index 0 is used as the tourism side's representative; a failure while moving it
                // is only logged.
                AltetiaApplication.touriezAccumulatedStackClasses.get(0).moveTaskToBack(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The timeline model must already be in Core's data holder; every label and colour below
        // comes from it.
        lgm = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();
        // Registers this as Core's current activity. onResume does it again so it is correct after
        // returning from other screens.
        Core.getInstance().getDataHolder().setActivity(this);
        timeLineApiModel = Core.getInstance().getDataHolder().getTimeLineApiModel();
        loginData = Core.getInstance().getDataHolder().getLoginData();

        baseColor = timeLineApiModel.getHotels().getBgcolor();
        // Stored in the data holder so other screens use the same hotel colour.
        Core.getInstance().getDataHolder().setBaseColor(baseColor);

        mToolbarView = findViewById(R.id.toolbar);
        topGradient = findViewById(R.id.top_gradient);
        altetia = findViewById(R.id.altetia);
        altetia.setImageResource(R.drawable.ic_main_menu);

        chatCountLabel = findViewById(R.id.chat_unread_count_home);
        // Badge padding is 2 dp on top and 1 dp on the other sides, rounded to whole pixels; at
        // density 3 that is 6 px and 3 px.
        int paddingTop = Math.round(Utils.convertDpToPixel(2, getApplicationContext()));
        int paddingOther = Math.round(Utils.convertDpToPixel(1, getApplicationContext()));
        chatCountLabel.setPadding(paddingOther, paddingTop, paddingOther, paddingOther);
        // Without the font's extra padding, the digits sit centred in the small badge.
        chatCountLabel.setIncludeFontPadding(false);
        // Each time chat data is pulled, the badge count is redrawn.
        setChatPullListener(new ChatPullListener() {
            @Override
            public void onChatPull() {
                setChatTotal();
            }
        });

        altetia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is blurred first, and the menu overlay opens only after the blur
                // completes; if the blur fails, no overlay opens.
                BlurBehind.getInstance().execute(HomeActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(HomeActivity.this, AltetiaActivity.class);
                        intent.putExtra("TRACE_REQ_CODE", 1003);
                        startActivityForResult(intent, 1003);
                        // No transition animation, so the overlay appears straight over the
                        // blurred screen.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onBlurError() {
                    }
                });
            }
        });

        setSupportActionBar(mToolbarView);
        // The toolbar shows no title; it only carries the buttons and its fading colour.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mScrollView = findViewById(R.id.activity_home_observableScrollView);
        initObject();
        mImageView = findViewById(R.id.activity_home_main_imageView);
        logo = findViewById(R.id.activity_home_main_logo);
        relativeLayout = findViewById(R.id.activity_home_main_relative);

        TimeLineApiModel.Hotels hotels = timeLineApiModel.getHotels();
        // A hotel image loads only when its URL is non-null and non-empty; otherwise the layout's
        // own image stays.
        if (hotels.getSmartphone() != null && !hotels.getSmartphone().isEmpty())
            Picasso.get().load(hotels.getSmartphone()).into(mImageView);
        if (hotels.getLogo() != null && !hotels.getLogo().isEmpty())
            Picasso.get().load(hotels.getLogo()).into(logo);

        // The toolbar starts fully transparent, matching scrollY 0 in onScrollChanged.
        mToolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, baseColor));
        mScrollView.setScrollViewCallbacks(this);
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

        LinearLayout linearLayout = findViewById(R.id.activity_home_linearLayout);
        HomeActivityViewCreator homeActivityViewCreator = new HomeActivityViewCreator(false);
        // A drawing error is only logged, so a faulty timeline entry still leaves the rest of the
        // home screen usable.
        try {
            homeActivityViewCreator.drawMenus(this, baseColor, timeLineApiModel.getMenus(), linearLayout);
            if (timeLineApiModel.getExtras() != null) {
                for (ExtrasModel extrasModel : timeLineApiModel.getExtras()) {
                    // An extras group without promotions adds nothing; each other group becomes a
                    // promotions section titled with its label.
                    if (extrasModel.getPromotions() != null && extrasModel.getPromotions().size() > 0)
                        homeActivityViewCreator.drawPromos(this, baseColor, Core.getInstance().getDataHolder().getBaseColorDark(),
                                extrasModel.getPromotions(), linearLayout, extrasModel.getLabel(), mScrollView, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        chatButton = findViewById(R.id.activity_home_chat);
        chatLy = findViewById(R.id.activity_home_chat_ly);
        mediaCastButton = findViewById(R.id.media_cast_icon);
        setChatIcon();
        chatLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 3 seconds after the last accepted one are ignored, so a quick
                // double tap cannot start two chat session checks.
                if (SystemClock.elapsedRealtime() - mLastClickTimeChat < 3000)
                    return;
                mLastClickTimeChat = SystemClock.elapsedRealtime();
                // The loading dialog is kept in the inherited loginProgressDialog field while
                // ChatSessionCheckAsync runs.
                loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(HomeActivity.this, lgm.getMessages().getLoading(), false);
                loginProgressDialog.show();
                new ChatSessionCheckAsync().execute();
            }
        });
        mediaCastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, Push2TvMainActivity.class));
            }
        });
        // Uses the same visibility rule that runs after a menu login and in onResume.
        showCastButton();

        SharedPreferences quickSettings = getSharedPreferences("quickSettings", MODE_PRIVATE);
        // The bottom-bar labels live in AltetiaApplication. Only when one is empty is it read from
        // the quickSettings preferences, with the timeline's title as the default.
        if (AltetiaApplication.bottomBarLeftMalaysiaT.isEmpty())
            AltetiaApplication.bottomBarLeftMalaysiaT = quickSettings.getString("bottomBarLeftMalaysiaT", lgm.getTitles().getMalaysia());
        if (AltetiaApplication.bottomBarRightHotelT.isEmpty())
            AltetiaApplication.bottomBarRightHotelT = quickSettings.getString("bottomBarRightHotelT", lgm.getTitles().getHotel());
        findViewById(R.id.main_bottom_ly).setVisibility(View.VISIBLE);
        // The right button stands for the hotel side shown here, so it is filled with the hotel
        // colour and has white text.
        findViewById(R.id.main_bottom_right_btn).setBackgroundColor(baseColor);
        ((TextViewPlus) findViewById(R.id.main_bottom_left_btn_txt)).setText(AltetiaApplication.bottomBarLeftMalaysiaT);
        ((TextViewPlus) findViewById(R.id.main_bottom_right_btn_txt)).setText(AltetiaApplication.bottomBarRightHotelT);
        ((TextViewPlus) findViewById(R.id.main_bottom_right_btn_txt)).setTextColor(Color.WHITE);
        findViewById(R.id.main_bottom_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tourism screens kept from before come forward; otherwise the tourism side starts.
                if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0) {
                    // Each kept tourism activity is brought forward instead of a new one being
                    // started.
                    reOrderStackT();
                } else {
                    // With no kept tourism screens, the tourism side starts from its splash with
                    // the SwitchTab extra and no animation.
                    Intent intent = new Intent(HomeActivity.this, TouriezSplash.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("SwitchTab", true);
                    startActivity(intent);
                }
                // Both paths switch sides without a transition animation.
                overridePendingTransition(0, 0);
            }
        });

        // Runs last, after the views and lgm are ready, because it may show the loading dialog
        // that uses the labels.
        shareSetIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes shareSetIntent read the new intent; without it, getIntent would still
        // return the launch intent.
        setIntent(intent);
        overridePendingTransition(0, 0);
        shareSetIntent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A home recreated by the system has lost its session: the app starts again.
        Intent intent = new Intent(this, Splash.class);
        intent.putExtra("FORCE_HOME", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat icon, badge and cast button are refreshed on every return, since chat and login
        // state can change on other screens.
        setChatIcon();
        setChatTotal();
        showCastButton();
        Core.getInstance().getDataHolder().setActivity(this);
    }

    void setChatIcon() {
        // Uses the live-chat icon when the hotel model enables live chat, and the inbox icon
        // otherwise, including when no hotel model is loaded.
        if (Core.getInstance().getDataHolder().getIsHotelApiModel() != null && Core.getInstance().getDataHolder().getIsHotelApiModel().isEnable_live_chat())
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_livechat_toolbar));
        else
            chatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.chat_inbox_toolbar));
    }

    /**
     * The cast button shows for a guest who is not in pre-demo, on a hotel device, outside web
     * check-in.
     */
    void showCastButton() {
        // The null check comes first, so a missing hotel model hides the button before any call is
        // made on it.
        boolean show = Core.getInstance().getDataHolder().getIsHotelApiModel() != null
                && !loginData.isPreDemo()
                && Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()
                && !Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in();
        mediaCastButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void reOrderStackT() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Activities are brought forward in list order, so the last one in the list ends up on
        // top.
        for (Activity activity : AltetiaApplication.touriezAccumulatedStackClasses) {
            // Before Nougat, each activity's task is moved to the front through ActivityManager.
            // Otherwise the activity's own intent is started again with REORDER_TO_FRONT, which
            // brings the running instance forward.
            if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            } else {
                Intent intent = activity.getIntent();
                // Only intents that carry extras get notification set to false, so a reused intent
                // no longer carries a pending notification.
                if (intent.getExtras() != null)
                    intent.putExtra("notification", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }

    void setChatTotal() {
        // Returns early when the badge view is not bound.
        if (chatCountLabel == null)
            return;
        int total = Core.getInstance().getDataHolder().getChatUnreadTotal();
        if (total > 0) {
            // Two or more digits use a pill background that wraps its text; one digit uses a fixed
            // square size. For example, 7 shows as " 7 ", 42 as " 42 ", and 150 as " +99 ".
            if (total > 9) {
                chatCountLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                chatCountLabel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                chatCountLabel.setBackgroundResource(R.drawable.chat_unread_count_bg_multi_chars);
                chatCountLabel.setText(total > 99 ? " +99 " : " " + total + " ");
            } else {
                int size = (int) getResources().getDimension(R.dimen.toolbar_inbox_indicator_single_char_width_height);
                chatCountLabel.getLayoutParams().width = size;
                chatCountLabel.getLayoutParams().height = size;
                chatCountLabel.setBackgroundResource(R.drawable.chat_unread_count_bg);
                chatCountLabel.setText(" " + total + " ");
            }
            // Width and height were changed on the layout params directly, so requestLayout is
            // needed for them to take effect.
            chatCountLabel.requestLayout();
            chatCountLabel.setVisibility(View.VISIBLE);
        } else {
            // A total of zero or less hides the badge and clears its text.
            chatCountLabel.setVisibility(View.GONE);
            chatCountLabel.setText("");
        }
    }

    /**
     * Opens the target of a tapped notification once; the flag is cleared on the intent.
     */
    void shareSetIntent() {
        Bundle bundle = getIntent().getExtras();
        // Only intents with notification set to true are handled.
        if (bundle == null || !bundle.getBoolean("notification", false))
            return;
        // The flag is cleared on the intent itself, so a later call with the same intent does not
        // open the target again.
        getIntent().putExtra("notification", false);
        // Module and type are compared in lower case. A missing module becomes an empty string and
        // falls through to the generic detail screen.
        String module = bundle.getString("notification_module", "").toLowerCase();
        String type = bundle.getString("notification_module_type", "").toLowerCase();
        // A live chat notification goes through the same session check as the chat button and
        // opens no detail screen.
        if (module.equals("live chat")) {
            loginProgressDialog = ProgressDialogUtil.setupLoadingDialog(this, lgm.getMessages().getLoading(), false);
            loginProgressDialog.show();
            new ChatSessionCheckAsync().execute();
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(200);
        Class<?> target;
        // The request code is 0 except for room service, whose ItemDetailActivity is started with
        // 1001.
        int requestCode = 0;
        switch (module) {
            case "promotions":
                target = PromotionDetailActivity.class;
                break;
            case "movies":
                // A movie of type buffet opens the buffet screen and any other type opens movie
                // detail. For promoads, promo_video opens the video screen and anything else the
                // image screen.
                target = "buffet".equals(type) ? MovieBuffetActivity.class : MovieDetailActivity.class;
                break;
            case "promoads":
                target = "promo_video".equals(type) ? PromoVideoActivity.class : PromoImageActivity.class;
                break;
            case "room service":
                target = ItemDetailActivity.class;
                requestCode = 1001;
                break;
            case "room request":
                target = RoomRequestActivity.class;
                break;
            default:
                target = GenericDetailActivity.class;
        }
        // Every target gets the same extras: the URL, module name, NOTIF set to true and the icon
        // URL, each defaulting to an empty string.
        Intent intent = new Intent(this, target);
        intent.putExtra("BUNDLE_URL", bundle.getString("notification_url", ""));
        intent.putExtra("BUNDLE_NAME", bundle.getString("notification_module_name", ""));
        intent.putExtra("NOTIF", true);
        intent.putExtra("ICON_URL", bundle.getString("notification_module_icon", ""));
        startActivityForResult(intent, requestCode);
    }
}
