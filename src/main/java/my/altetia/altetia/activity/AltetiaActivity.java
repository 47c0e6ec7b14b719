/*
 * Shows a menu of module icons plus a remote-control panel for media playing on a TV. Hotel mode
 * drives the panel from JSON messages that WSCastService sends by local broadcast, and sends
 * commands back to the TV through the bound service. Other modes poll the Connect SDK MediaControl
 * for the position every second and poll device volume on an executor. Each icon tap first calls
 * sendModuleUsageReport with that menu entry's URL, and only a 200 reply opens the module.
 * onResume starts the polling, receiver and binding for the current mode, and onPause stops them.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import my.altetia.altetia.R;
import my.altetia.altetia.core.AppService;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.MakeService;
import my.altetia.altetia.core.WSCastService;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.LangGlobalModel;
import my.altetia.altetia.model.ModuleUsageReport;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.cloud.BlurBehind;
import my.altetia.altetia.utils.cloud.ProgressDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import static my.altetia.altetia.core.WSCastService.IS_MEDIA_ON_GOING;
import static my.altetia.altetia.core.WSCastService.IS_MEDIA_PAUSED;
import static my.altetia.altetia.core.WSCastService.MEDIA_DURATION;
import static my.altetia.altetia.core.WSCastService.MEDIA_TITLE;
import static my.altetia.altetia.core.WSCastService.MEDIA_TYPE;
import static my.altetia.altetia.core.WSCastService.lastMediaInfo;

/**
 * Implements View.OnClickListener only for the six transport buttons; menu icons get their own
 * anonymous listeners in onCreate. Many fields are shared between UI callbacks, Connect SDK
 * callbacks, service messages and the volume executor. Several boolean flags (lock, lockVol,
 * isClicked, timeTokill) coordinate them, so change those flags together.
 */
public class AltetiaActivity extends ShareActivity implements View.OnClickListener {

    /**
     * Round menu button. The rotate animation plays when the activity opens, and rotate_back plays
     * before it closes.
     */
    ImageView altetiaBt;
    FrameLayout altetiaBt_Ly;
    Animation bottomUp;

    ProgressDialog altetiaActProgressDialog;
    /**
     * Connect SDK controller for non-hotel mode. It is re-read from the data holder in
     * getMediaControl and at the start of every transport click, so it can change between calls
     * and may be null.
     */
    MediaControl mediaControl;
    TextView remoteTitle, durationTv, positionTv;
    ImageView rewind, backLittle, pause, stop, forwardLittle, forward;
    SeekBar durationSeekbar, volumeSeekBar;
    /**
     * 8 dp converted to pixels in onCreate, so 16 px at density 2.0. The scroll-height snapping
     * treats it as the padding inside each icon row.
     */
    float iconsPaddingPix;
    LinearLayout altetiaRemoteLayout, push2Tv, viewCartBt, faqBt, signBt, qrBt, langBt;
    View altetiaLayoutShadow;
    ScrollView altetiaIconsScrollV;
    /**
     * Measured height of the remote panel, taken each time its visibility changes.
     */
    int altetiaRemoteLayoutH;

    /*ALTETIA Time-Line Api Model*/
    private List<TimeLineApiModel.HambugerMenus> menuList;
    /**
     * Localized labels, messages and button texts used by every dialog and snackbar here.
     */
    TimeLineApiModel.LangModel lgm;
    TimeLineApiModel timeLineApiModel;
    /* DYNAMIC ALTETIA hamburger menus position*/
    private int posTapToValidate, posViewCart, posCast2TV, posFaq, posLang, posSignIn, posSignOut;

    private static final int TIME_LINE = 1;


    /**
     * Play-state names, compared as strings against the state reported to the pause toggle.
     */
    final String strPlaying = MediaControl.PlayStateStatus.Playing.toString();
    final String strPaused = MediaControl.PlayStateStatus.Paused.toString();
    final String strFin = MediaControl.PlayStateStatus.Finished.toString();
    final String strBuf = MediaControl.PlayStateStatus.Buffering.toString();

    /**
     * Main-looper handler that runs the position-polling runnables, so their UI writes land on the
     * main thread.
     */
    private Handler handler;
    /**
     * r asks for the position. rSuccess applies a result and schedules the next poll. rErr only
     * schedules the next poll. They are fields so that onPause can remove them from the handler.
     */
    Runnable r, rErr, rSuccess;
    /**
     * duration is the media length from getMediaControl, and stays null until that reply arrives;
     * forwardLittle checks it. nowPosition holds the first sample of the pause toggle's two-sample
     * check.
     */
    Long duration, nowPosition;
    Long position = 0L;
    /**
     * Last TV-reported position in hotel mode, written by shareSeek and updateUI. The two 30000
     * skip buttons offset from it.
     */
    double vPosition;
    /**
     * Last 'data' objects from the info and volume messages. The seek-bar release handlers edit
     * them and replay them through shareSeek(null) and shareSeekVol(null).
     */
    JSONObject seekData, seekDataVol;
    /**
     * Set in onPause to end the poll chain. Each runnable checks it before rescheduling, so a poll
     * already in flight stops after its callback.
     */
    boolean timeTokill = false;
    /**
     * Becomes true after the first successful position poll. Until then, user drags on the
     * duration bar send no seek.
     */
    boolean startAlready = false;
    /**
     * Gates for starting the volume and position pollers. They are set in onResume and cleared in
     * onPause, and are checked only when a poller starts.
     */
    boolean isVThread = true;
    boolean isThread = true;
    /**
     * Single-thread executor that polls the volume. It is created in getVolume and shut down in
     * onDestroy.
     */
    private ScheduledThreadPoolExecutor volExecutor;
    /**
     * lock makes the next info message skip redrawing after a local seek. lockVol makes the next
     * volume update skip after a local volume change.
     */
    boolean lock = false;
    boolean lockVol = false;
    /**
     * Counts getDuration retries while the reported duration is 0. It is capped at 100 and never
     * reset.
     */
    int attempt = 0;
    private ConnectableDevice mDevice;
    private DiscoveryManager mDiscoveryManager;
    /**
     * Handed to GetLangGlobal so that task does not keep the activity reachable.
     */
    private WeakReference<AltetiaActivity> weakAct = new WeakReference<>(this);
//    Last Clicked Time for views
    private long mLastClickTime = 0, mLastClickLoginTime = 0, mLastClicTapToValidate = 0;


    /**
     * Screen Y where the space for the icon list begins. It is the panel's bottom edge when the
     * panel is visible, and its top when hidden.
     */
    int playerBottomY;
    /**
     * Guards the non-hotel pause toggle. It is set on click and cleared when the play or pause
     * command answers, so taps in between are ignored.
     */
    boolean isClicked;
    /**
     * Set when the WSCastService binding connects and cleared when it disconnects. Hotel-mode
     * commands call it directly.
     */
    WSCastService mService;
    private boolean isBound = false;
    IsHotelApiModel isHotelApiModel;
    Activity mActivity;

    /**
     * Reads the timeline model, finds all views and wires the listeners, then fills the panel for
     * rcr-movie-only mode. Polling and service binding start later, in onResume. The timeline
     * model and its hamburger menu list must already be in the data holder, because label lookups
     * index into menuList directly.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_altetia);
        timeLineApiModel = Core.getInstance().getDataHolder().getTimeLineApiModel();
        lgm = timeLineApiModel.getLabels();
        menuList = timeLineApiModel.getHamburger_menus();
        mActivity = this;

        // Used by GetLangGlobal for the language dialog and by devicePicker for the device
        // chooser.
        makeService = new MakeService();
        handler = new Handler(Looper.getMainLooper());
        BlurBehind.getInstance().setBackground(this);
        altetiaBt = findViewById(R.id.altetia_act_altetia);
        altetiaBt_Ly = findViewById(R.id.altetia_act_altetia_ly);
        // Must run before the label lookups below, which use the position fields it fills.
        setUpHamburgerMenuPosition();
        viewCartBt = findViewById(R.id.activity_altetia_viewCart);
        push2Tv = findViewById(R.id.activity_altetia_push2tv);
        TextViewPlus push2TvTxtpls = findViewById(R.id.activity_altetia_push2tv_txt);
        push2TvTxtpls.setText(menuList.get(posCast2TV).getName(true));
        faqBt = findViewById(R.id.activity_altetia_faq);
        signBt = findViewById(R.id.activity_altetia_sign);
        qrBt = findViewById(R.id.activity_altetia_qr);
        langBt = findViewById(R.id.activity_altetia_lang);
        altetiaIconsScrollV = findViewById(R.id.activity_altetia_scroll);
        TextViewPlus nowPlayingTxtpls = findViewById(R.id.activity_altetia_now_playing);
        nowPlayingTxtpls.setText(lgm.getTitles().getNow_playing());
        TextViewPlus faqLabelTxtpls = findViewById(R.id.faq_icon_label);
        faqLabelTxtpls.setText(menuList.get(posFaq).getName(true));
        TextViewPlus langLabelTxtpls = findViewById(R.id.lang_icon_label);
        langLabelTxtpls.setText(menuList.get(posLang).getName(true));
        TextViewPlus signLabelTxtpls = findViewById(R.id.sign_icon_label);
        TextViewPlus cartLabelTxtpls = findViewById(R.id.cart_icon_label);
        cartLabelTxtpls.setText(menuList.get(posViewCart).getName(true));
        TextViewPlus qrLabelTxtpls = findViewById(R.id.qr_icon_label);
        qrLabelTxtpls.setText(menuList.get(posTapToValidate).getName(false));

        bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        remoteTitle = findViewById(R.id.activity_altetia_remote_title);
        durationSeekbar = findViewById(R.id.activity_altetia_remote_seekBar);
        volumeSeekBar = findViewById(R.id.activity_altetia_remote_volumeSeekBar);
        durationTv = findViewById(R.id.activity_altetia_remote_duration);
        positionTv = findViewById(R.id.activity_altetia_remote_position);
        altetiaRemoteLayout = findViewById(R.id.activity_altetia_remote);
        // The tag stores the last seen visibility, so the layout listener below can tell when
        // visibility actually changes.
        altetiaRemoteLayout.setTag(altetiaRemoteLayout.getVisibility());
        iconsPaddingPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        /* TOG TOOGLE */
        final boolean togPurchased = Core.getInstance().getDataHolder().getTimeLineApiModel().getTogglePurchased();

        // Fires on every layout pass, but acts only when the remote panel's visibility differs
        // from the tag. It then shows the icon rows, hides the rows that do not apply, and sets
        // the scroll view's height to fit the space between the panel and the menu button.
        altetiaRemoteLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int curVisibility = altetiaRemoteLayout.getVisibility();
                        if ((int) altetiaRemoteLayout.getTag() != curVisibility) {
                            altetiaRemoteLayout.setTag(altetiaRemoteLayout.getVisibility());
                            // Posted so it runs after the current layout callback returns.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int[] location = new int[2];
                                    altetiaRemoteLayout.getLocationOnScreen(location);
                                    altetiaRemoteLayoutH = altetiaRemoteLayout.getMeasuredHeight();
                                    // With the panel visible, the icons start below its bottom
                                    // edge; with it hidden, they start at its top.
                                    if (altetiaRemoteLayout.getVisibility() == View.VISIBLE) {
                                        playerBottomY = location[1] + altetiaRemoteLayoutH;
                                    } else {
                                        playerBottomY = location[1];
                                    }

                                    // The height is reset to wrap content first. It stays that way
                                    // if all rows fit, because the loop below then ends without
                                    // reaching its break.
                                    setScrollH(RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    final int[] posTop = new int[2];
                                    altetiaBt_Ly.getLocationOnScreen(posTop);
                                    int Y = posTop[1];
                                    // Room in pixels for the icon list, from the panel's lower
                                    // edge down to the menu button's top.
                                    int scrollLevel = Y - playerBottomY;
                                    Animation shakeIcons = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_button);

                                    // Rows in display order. locations holds their measured
                                    // heights at the same indexes.
                                    List<LinearLayout> mRowList = new ArrayList<>(Arrays.asList(push2Tv, langBt, faqBt, viewCartBt, qrBt, signBt));
                                    for (LinearLayout l : mRowList) {
                                        l.setVisibility(View.VISIBLE);
                                    }
                                    List<Integer> locations = new ArrayList<>(Arrays.asList(push2Tv.getMeasuredHeight(),
                                            langBt.getMeasuredHeight(), faqBt.getMeasuredHeight(), viewCartBt.getMeasuredHeight(),
                                            qrBt.getMeasuredHeight(), signBt.getMeasuredHeight()));
                                    // Index 3 is removed before index 0, which keeps both indexes
                                    // right. Removing push2Tv first would shift the cart row to
                                    // index 2.
                                    if (!togPurchased) {
                                        mRowList.remove(3);
                                        locations.remove(3);
                                        viewCartBt.setVisibility(View.GONE);
                                    } else {
                                        viewCartBt.startAnimation(shakeIcons);
                                    }
                                    // Cast-to-TV shows only on hotel devices that are outside the
                                    // pre-demo, web-check-in and rcr-movie-only modes, and only
                                    // when its menu entry's show flag is set.
                                    if (!Core.getInstance().getDataHolder().getLoginData().isPreDemo() && Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()
                                            && !Core.getInstance().getDataHolder().getIsHotelApiModel().isWeb_check_in() && !Core.getInstance().getDataHolder().getIsHotelApiModel().isRcrMovieOnly()
                                            && menuList.get(posCast2TV).isShow()) {
                                        push2Tv.startAnimation(shakeIcons);
                                    } else {
                                        mRowList.remove(0);
                                        locations.remove(0);
                                        push2Tv.setVisibility(View.GONE);
                                    }
                                    faqBt.startAnimation(shakeIcons);
                                    signBt.startAnimation(shakeIcons);
                                    qrBt.startAnimation(shakeIcons);
                                    langBt.startAnimation(shakeIcons);

                                    // Finds the first row i whose cumulative height exceeds
                                    // scrollLevel, which is the row the list's lower edge would
                                    // cut through.
                                    int listSize = mRowList.size();
                                    int rollValue = 0;
                                    for (int i = 0; i < listSize; i++) {
                                        int each = locations.get(i);
                                        int currentRoll = rollValue + each;

                                        if (scrollLevel < currentRoll) {
                                            if (i > 0) {
                                                // Percent of row i that would show: (room minus rows
                                                // above) divided by row height, times 100.
                                                // iconPaddingInParent is the padding expressed as a
                                                // percent of that same row.
                                                double rollPercentage = ((double) (Y - rollValue - playerBottomY) / (double) each) * 100.0;
                                                double iconPaddingInParent = (iconsPaddingPix / each) * 100.0f;
                                                // After this loop, temp is the total height above
                                                // row i, lastPos the total height above row i−1, and
                                                // lastLoc the height of row i−1.
                                                int lastPos = 0, lastLoc = 0, temp = 0;
                                                for (int j = 0; j < i; j++) {
                                                    int lastElement = locations.get(j);
                                                    temp += lastElement;
                                                    if (j != i - 1) {
                                                        lastPos += lastElement;
                                                        continue;
                                                    }
                                                    lastLoc = lastElement;
                                                }

                                                // If 10% plus padding or less of row i shows, the
                                                // cut moves to the middle of row i−1. If at least
                                                // 50% plus padding shows, it moves to the middle of
                                                // row i. Otherwise the raw room is kept. With 100 px
                                                // rows and 8% padding, rooms of 305, 340 and 370
                                                // give heights of 250, 340 and 350.
                                                if (rollPercentage > 10 + iconPaddingInParent) {
                                                    if (!(rollPercentage < 50 + iconPaddingInParent)) {
                                                        scrollLevel = temp + (each * 50 / 100);
                                                    }
                                                } else {
                                                    scrollLevel = lastPos + (lastLoc * 50 / 100);
                                                }

                                                setScrollH(scrollLevel);
                                            } else {
                                                // The first row has no earlier row to snap to, so
                                                // the raw room is used.
                                                setScrollH(scrollLevel);
                                            }
                                            break;
                                        } else {
                                            int lastIndexPosition = listSize - 1;
                                            rollValue = currentRoll;
                                        }

                                    }
                                }
                            }, 0);
                        }
                    }
                });

        altetiaLayoutShadow = findViewById(R.id.activity_altetia_remote_shadow);
        rewind = findViewById(R.id.rewind);
        backLittle = findViewById(R.id.backLittle);
        pause = findViewById(R.id.pause);
        stop = findViewById(R.id.stop);
        forwardLittle = findViewById(R.id.forwardLittle);
        forward = findViewById(R.id.forward);
        // All six transport buttons go to this class's onClick.
        rewind.setOnClickListener(this);
        backLittle.setOnClickListener(this);
        pause.setOnClickListener(this);
        stop.setOnClickListener(this);
        forwardLittle.setOnClickListener(this);
        forward.setOnClickListener(this);
        // The volume bar works in percent. Non-hotel writes divide by 100 for the device, and
        // hotel mode sends the value unchanged.
        volumeSeekBar.setMax(100);
        altetiaBt.setImageResource(R.drawable.ic_main_menu);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        altetiaBt.startAnimation(anim);
        // Plays the reverse rotation and leaves only once it ends. The overridePendingTransition
        // override also forces the enter animation to 0.
        altetiaBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AltetiaActivity.this, R.anim.rotate_back);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onBackPressed();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });
                altetiaBt.startAnimation(anim);
            }
        });
        qrBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 3000 ms of the last accepted one. For example, a second tap
                // 2.5 s later is dropped.
                if (SystemClock.elapsedRealtime() - mLastClicTapToValidate < 3000) {
                    return;
                }
                mLastClicTapToValidate = SystemClock.elapsedRealtime();
                // Every menu tap goes through SendModuleUsageReportApi. The module opens in its
                // onPostExecute only on a 200 reply.
                new SendModuleUsageReportApi(menuList.get(posTapToValidate)).execute();
            }
        });
        viewCartBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendModuleUsageReportApi(menuList.get(posViewCart)).execute();
            }
        });
        // push2Tv gets a listener only when both flags hold. Otherwise taps on it do nothing.
        if (Core.getInstance().getDataHolder().isHotel() && Core.getInstance().getDataHolder().getIsHotelApiModel().isHotelDevice()) {
            push2Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SendModuleUsageReportApi(menuList.get(posCast2TV)).execute();
                }
            });
        }
        faqBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendModuleUsageReportApi(menuList.get(posFaq)).execute();
            }
        });
        langBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendModuleUsageReportApi(menuList.get(posLang)).execute();
            }
        });

        // Signed-in state is the presence of 'id' in altetia_fb or 'gender' in altetia_go. The
        // label and icon are chosen once here, and the click handler below re-reads the state on
        // each tap.
        SharedPreferences preferences_fb = getSharedPreferences("altetia_fb", MODE_PRIVATE);
        SharedPreferences preferences_go = getSharedPreferences("altetia_go", MODE_PRIVATE);
        if (preferences_fb.contains("id") || preferences_go.contains("gender")) {
//            If SignIn - then Show SignOut
            signLabelTxtpls.setText(menuList.get(posSignOut).getName(true));
            ImageView signImg = findViewById(R.id.sign_Img);
            signImg.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.sign_out));
        } else {
//            If SignOut - then show SignIn
            signLabelTxtpls.setText(menuList.get(posSignIn).getName(true));
        }
        signBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences_fb = getSharedPreferences("altetia_fb", MODE_PRIVATE);
                SharedPreferences preferences_go = getSharedPreferences("altetia_go", MODE_PRIVATE);
                TimeLineApiModel.HambugerMenus hambugerMenus;
                if (preferences_fb.contains("id") || preferences_go.contains("gender")) {
//            If SignIn - then Show SignOut
                    hambugerMenus = menuList.get(posSignOut);
                } else {
//            If SignOut - then show SignIn
                    hambugerMenus = menuList.get(posSignIn);
                }
                new SendModuleUsageReportApi(hambugerMenus).execute();

            }
        });


        // Any exception while wiring the bars or fetching media control is printed, and the rest
        // of onCreate still runs.
        try {
            durationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // In hotel mode, drags only update the rcr movie position in the model.
                        // The TV is told on release, in onStopTrackingTouch.
                        if (Core.getInstance().getDataHolder().isHotel()) {
                            if (isHotelApiModel.isRcrMovieOnly()) {
                                // Progress is a percent, so 40 with a duration of 7200 gives 2880.
                                double moviePosition = progress * isHotelApiModel.getRcrMovie_duration() / 100.0;
                                isHotelApiModel.setRcrMovie_position(moviePosition);
                            }
                        } else {
                            // Outside hotel mode, the bar's max is the media duration set in
                            // getMediaControl, so progress passes to seek unchanged. No seek is
                            // sent before the first position poll sets startAlready.
                            if (startAlready) {
                                if (mediaControl != null) {
                                    mediaControl.seek(progress, new ResponseListener<Object>() {
                                        @Override
                                        public void onSuccess(Object object) {
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release in hotel mode, converts the percent to a position and sends
                    // request 106 with it. It also replays the stored info through
                    // shareSeek(null), which sets lock so the next incoming info message does not
                    // redraw over the new position.
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        JSONObject obj = new JSONObject();
                        try {
                            // Progress 25 with MEDIA_DURATION 600000 gives 150000.0.
                            double position = ((double) seekBar.getProgress() / 100) * MEDIA_DURATION;
                            obj.put("position", (double) position);
                            if (seekData != null) {
                                seekData.put("position", position);
                                shareSeek(null);
                            }
                            mService.SendRequestToTV(AltetiaActivity.this, 106, obj, null);
                            // While media is ongoing, the bar is disabled on the timer's ticks and
                            // re-enabled when the one-second timer finishes.
                            CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    if (IS_MEDIA_ON_GOING) {
                                        durationSeekbar.setEnabled(false);
                                    }
                                }

                                public void onFinish() {
                                    if (IS_MEDIA_ON_GOING) {
                                        durationSeekbar.setEnabled(true);
                                    }
                                }
                            }.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Outside hotel mode, each drag step sets the device volume to
                        // progress/100, so 65 becomes 0.65. On success it caches the bar value 65
                        // through setLatestVol. Hotel mode sends nothing until release.
                        if (!Core.getInstance().getDataHolder().isHotel() && Core.getInstance().getDataHolder().getmDevice() != null) {
                            Core.getInstance().getDataHolder().getmDevice().getVolumeControl().setVolume((float) progress / 100f, new ResponseListener<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    Core.getInstance().getDataHolder().setLatestVol((float) progress);
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                }

                            });
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release in hotel mode, sends request 110 with the 0–100 value. It also
                    // replays the value through shareSeekVol(null), which sets lockVol.
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        JSONObject obj = new JSONObject();
                        try {
                            int progress = seekBar.getProgress();
                            obj.put("volume", progress);
                            if (seekDataVol != null) {
                                seekDataVol.put("volume", progress);
                                shareSeekVol(null);
                            }
                            mService.SendRequestToTV(AltetiaActivity.this, 110, obj, null);
                            // The same short disable window as the duration bar, here about 900
                            // ms.
                            CountDownTimer countDownTimer = new CountDownTimer(900, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    if (IS_MEDIA_ON_GOING) {
                                        volumeSeekBar.setEnabled(false);
                                    }
                                }

                                public void onFinish() {
                                    if (IS_MEDIA_ON_GOING) {
                                        volumeSeekBar.setEnabled(true);
                                    }
                                }
                            }.start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Non-hotel only. This starts the duration fetch, which in turn starts volume polling
            // once a duration is accepted.
            if (!Core.getInstance().getDataHolder().isHotel()) {
                getMediaControl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned after the listeners above that read it. Those listeners run only on user input,
        // after onCreate returns.
        isHotelApiModel = Core.getInstance().getDataHolder().getIsHotelApiModel();
        // Rcr-movie-only mode fills the panel from the stored model: volume, duration text and a
        // percent position (1800 of 7200 gives 25). It also hides the fine-skip buttons and the
        // position text.
        if (isHotelApiModel.isRcrMovieOnly()) {
            volumeSeekBar.setProgress(isHotelApiModel.getRcrVolume());
            durationTv.setText(getTimeString((long) isHotelApiModel.getRcrMovie_duration()));
            double progress = (isHotelApiModel.getRcrMovie_position() / isHotelApiModel.getRcrMovie_duration()) * 100;
            durationSeekbar.setProgress((int) progress);
            durationSeekbar.setThumbOffset(10);
            forwardLittle.setVisibility(View.GONE);
            backLittle.setVisibility(View.GONE);
            positionTv.setVisibility(View.GONE);
        } else {
            forwardLittle.setVisibility(View.VISIBLE);
            backLittle.setVisibility(View.VISIBLE);
            positionTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the icon scroll view's height in pixels, or to WRAP_CONTENT. The cast requires the
     * scroll view to sit in a RelativeLayout.
     */
    void setScrollH(int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) altetiaIconsScrollV.getLayoutParams();
        params.height = h;
        altetiaIconsScrollV.setLayoutParams(params);
    }


    /**
     * Formats milliseconds as MM:SS below one hour, and as HH:MM:SS otherwise. For example, 125000
     * gives "02:05" and 3725000 gives "01:02:05". Hours above 99 print with more digits.
     */
    private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();
        int hours = (int) (millis / (1000 * 60 * 60));
        int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if (hours == 0) {
            buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        } else {
            buf.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        }
        return buf.toString();
    }


    /**
     * Starts a one-second position poll on the main handler. r asks MediaControl for the position;
     * success posts rSuccess to move the bar and text, and error posts rErr. Both reschedule r
     * after 1000 ms until timeTokill is set. Does nothing when there is no media control or
     * isThread is false.
     */
    void getPosition() {
        if (mediaControl != null) {
            if (isThread) {
                r = new Runnable() {
                    public void run() {
                        mediaControl.getPosition(new MediaControl.PositionListener() {
                            @Override
                            public void onSuccess(final Long object) {
                                // Stored in the shared position field before the UI update is
                                // posted.
                                position = object;
                                rSuccess = new Runnable() {
                                    public void run() {
                                        // Guards against the null that onPause assigns to
                                        // durationSeekbar, which onResume later replaces.
                                        if (durationSeekbar != null && positionTv != null) {
                                            if (!startAlready) {
                                                startAlready = true;
                                            }
                                            // The position is used directly as progress, because
                                            // the bar's max is the duration in the same units.
                                            durationSeekbar.setProgress(object.intValue());
                                            if (!durationSeekbar.isEnabled()) {
                                                durationSeekbar.setEnabled(true);
                                            }
                                            // Image media show no position text.
                                            if (Core.getInstance().getDataHolder().getMediaInfo().getMimeType().contains("image")) {
                                                positionTv.setText("");
                                            } else {
                                                positionTv.setText(getTimeString(object));
                                            }
                                        }
                                        if (!timeTokill) {
                                            handler.postDelayed(r, 1000);
                                        }
                                    }
                                };
                                // Posting to the handler puts the UI update on the main looper,
                                // whatever thread delivered the callback.
                                if (!timeTokill) {
                                    handler.postDelayed(rSuccess, 0);
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                rErr = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!timeTokill) {
                                            handler.postDelayed(r, 1000);
                                        }
                                    }
                                };
                                if (!timeTokill) {
                                    handler.postDelayed(rErr, 0);
                                }
                            }
                        });
                    }
                };
                if (!timeTokill) {
                    handler.postDelayed(r, 0);
                }
            }
        }
    }

    /**
     * On connect, stores the service, marks it bound and turns on its position updates.
     * bindService in onResume uses flags 0, which does not create the service, so onResume starts
     * the service first when it is not running.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            WSCastService.LocalBinder binder = (WSCastService.LocalBinder) iservice;
            mService = binder.getService();
            isBound = true;
            mService.enablePositionUpdate(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
            isBound = false;
        }
    };


    /**
     * Static task with a weak reference, so it does not keep the activity alive. On 200 it stores
     * the model, hides the menu and opens the language dialog. Any other status finishes the
     * activity. For 102 and unknown codes, a message is returned with result code 2003 in
     * "RET_ALTETIA_MSG".
     */
    static class GetLangGlobal extends AsyncTask<Void, Void, Void> {
        private Pair<LangGlobalModel, Integer> langGlobalApiModelIntegerPair;
        private WeakReference<AltetiaActivity> weakAct;

        private GetLangGlobal(WeakReference<AltetiaActivity> weakAct) {
            this.weakAct = weakAct;
        }

        @Override
        protected Void doInBackground(Void... strings) {
            // Runs on a background thread. The pair's second value is the status code read in
            // onPostExecute.
            langGlobalApiModelIntegerPair = Core.getInstance().getAppService().getLangGlobal();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Does nothing if the activity has already been collected when the reply arrives.
            AltetiaActivity mineActivity = weakAct.get();
            if (mineActivity != null) {
                if (langGlobalApiModelIntegerPair.second == 200) {
                    Core.getInstance().getDataHolder().setLangGlobalModel(langGlobalApiModelIntegerPair.first);
                    mineActivity.altetiaIconsScrollV.setVisibility(View.GONE);
                    mineActivity.altetiaBt_Ly.setVisibility(View.GONE);
                    mineActivity.makeService.getLangDialog(mineActivity);

                } else {
                    String msg;
                    if (langGlobalApiModelIntegerPair.second == 107) {
                        // 107 and 108 finish the activity without setting a result.
                        AppService.showRefreshDialog();
                    } else if (langGlobalApiModelIntegerPair.second == 108) {
                        AppService.refreshToHomeMode();
                    } else {
                        if (langGlobalApiModelIntegerPair.second == 102) {
                            msg = mineActivity.lgm.getMessages().getNo_internet_found();
                        } else {
                            msg = mineActivity.lgm.getMessages().getError();
                        }
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("RET_ALTETIA_MSG", msg);
                        mineActivity.setResult(2003, returnIntent);
                    }
                    mineActivity.finish();
                }
            }
        }
    }

    /**
     * Non-static inner task that posts one menu entry's URL behind a loading dialog, then on
     * status 200 dispatches on the entry's module name. On other statuses, 107 shows the refresh
     * dialog and finishes, 108 returns to home mode and finishes, and anything else keeps the menu
     * open with a snackbar.
     */
    public class SendModuleUsageReportApi extends AsyncTask<Void, Void, Void> {
        private Pair<ModuleUsageReport, Integer> resultPair;
        private ProgressDialog progressDialog;
        TimeLineApiModel.HambugerMenus details;

        public SendModuleUsageReportApi(TimeLineApiModel.HambugerMenus hambugerMenus) {
            this.details = hambugerMenus;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts. onPostExecute dismisses it first
            // on every outcome.
            progressDialog = ProgressDialogUtil.setupLoadingDialog(AltetiaActivity.this, lgm.getMessages().getLoading(), true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultPair = Core.getInstance().getAppService().sendModuleUsageReport(details.getUrl());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultPair.second == 200) {
                // The module names here match those mapped in setUpHamburgerMenuPosition. A name
                // that matches no case does nothing.
                switch (details.getModule()) {
                    case "view_cart":
                        Intent i = new Intent(mActivity, CartActivity.class);
                        startActivity(i);
                        finish();
                        break;

                    case "tap_to_validate":
                        Intent intent = new Intent();
                        // Returns result 2007 with an empty intent and closes.
                        setResult(2007, intent);
                        finish();
                        break;

                    case "sign_in":
                    case "sign_out":
                        // Debounced by 3000 ms against the last accepted sign action. The check
                        // runs after the reply arrives, so a second tap whose reply comes within 3
                        // s still sends its request but is dropped here.
                        if (SystemClock.elapsedRealtime() - mLastClickLoginTime < 3000) {
                            return;
                        }
                        altetiaIconsScrollV.setVisibility(View.GONE);
                        altetiaBt_Ly.setVisibility(View.GONE);
                        mLastClickLoginTime = SystemClock.elapsedRealtime();
                        final SharedPreferences preferences_fb = getSharedPreferences("altetia_fb", MODE_PRIVATE);
                        final SharedPreferences preferences_go = getSharedPreferences("altetia_go", MODE_PRIVATE);
                        // If signed in, asks for confirmation through doDialog with 12 and
                        // registers the logout listener. If signed out, hands over to doSocial
                        // with 6.
                        if (preferences_fb.contains("id") || preferences_go.contains("gender")) {
                            doDialog(lgm.getTitles().getAre_you_sure_you_want_to_sign_out(), null, lgm.getButtons().getYes(), lgm.getButtons().getNo(), null, null, 12);
                            setSocialLogoutListener(new SocialLogoutListener() {
                                @Override
                                public void onSocialLogout(boolean isSuccess) {
                                    // On success, clears both preference files, revokes Google
                                    // access, deletes the Facebook permissions, logs out of
                                    // Facebook in the delete's callback, and returns result 2004.
                                    // The activity finishes whether or not the logout succeeded.
                                    if (isSuccess) {
                                        SharedPreferences.Editor editor = preferences_fb.edit();
                                        editor.clear();
                                        editor.apply();
                                        SharedPreferences.Editor editor_go = preferences_go.edit();
                                        editor_go.clear();
                                        editor_go.apply();
                                        Scope SCOPE_BIRTHDAY = new Scope("https://www.googleapis.com/auth/user.birthday.read");
                                        Scope SCOPE_GENDER = new Scope("https://www.googleapis.com/auth/plus.me");
                                        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                                .requestScopes(SCOPE_BIRTHDAY, SCOPE_GENDER)
                                                .requestEmail()
                                                .build();
                                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mActivity, signInOptions);
                                        mGoogleSignInClient.revokeAccess();
                                        // The Graph DELETE runs asynchronously, so logOut can
                                        // happen after the activity has finished.
                                        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                                            @Override
                                            public void onCompleted(GraphResponse graphResponse) {
                                                LoginManager.getInstance().logOut();
                                            }
                                        }).executeAsync();
                                        Intent returnIntent = new Intent();
                                        setResult(2004, returnIntent);
                                    }
                                    finish();
                                }
                            });

                        } else {
                            doSocial(6, mActivity);
                        }
                        break;

                    case "cast_to_tv":
                        Intent push2TvIntent = new Intent(AltetiaActivity.this, Push2TvMainActivity.class);
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing
                        // Push2TvMainActivity in the task instead of stacking a new one.
                        push2TvIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(push2TvIntent);
                        finish();
                        break;

                    case "faq":
                        Intent helpIntent = new Intent(mActivity, HelpActivity.class);
                        helpIntent.putExtra("BROWSE_WEB", 1);
                        startActivity(helpIntent);
                        finish();
                        break;
                    case "language":
                        // Uses the same 3000 ms debounce as sign, but with its own timestamp. The
                        // language list is then fetched by GetLangGlobal through the weak
                        // reference.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        new GetLangGlobal(weakAct).execute();
                        break;
                }
            } else {
                if (resultPair.second == 107) {
                    AppService.showRefreshDialog();
                    finish();
                } else if (resultPair.second == 108) {
                    AppService.refreshToHomeMode();
                    finish();
                } else {
                    String msg;
                    // 102 gets the no-internet message; any other status gets the generic error.
                    if (resultPair.second == 102) {
                        msg = lgm.getMessages().getNo_internet_found();
                    } else {
                        msg = lgm.getMessages().getError();
                    }
                    Snackbar.make(altetiaIconsScrollV, msg, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Always passes 0 as the enter animation to super and keeps only the exit animation. finish()
     * and the close button both go through this override.
     */
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, exitAnim);
    }

    /**
     * Refreshes mediaControl from the data holder, then acts only if it is non-null or
     * WSCastService is running. Hotel mode sends numbered requests through mService, and other
     * modes call MediaControl. rewind and forward use MediaControl in both modes and do nothing
     * when it is null.
     */
    public void onClick(View view) {
        if ((mediaControl = Core.getInstance().getDataHolder().getMediaControl()) != null || WSCastService.isServiceRunning) {
            switch (view.getId()) {
                case R.id.rewind:
                    if (mediaControl == null) {
                        break;
                    }
                    mediaControl.rewind(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                    break;
                case R.id.backLittle:
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        JSONObject obj = new JSONObject();
                        try {
                            // Sends vPosition minus 30000 with request 106. For example, 90000
                            // becomes 60000.0.
                            obj.put("position", (double) (vPosition - 30000));
                            mService.SendRequestToTV(AltetiaActivity.this, 106, obj, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mediaControl.getPosition(new MediaControl.PositionListener() {
                            @Override
                            public void onSuccess(Long object) {
                                // Seeks only when the new position stays above 0. At 20000 nothing
                                // happens; at 50000 it seeks to 20000.
                                if (object - 30000 > 0) {
                                    mediaControl.seek(object - 30000, new ResponseListener<Object>() {
                                        @Override
                                        public void onSuccess(Object object) {
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                            }
                        });
                    }
                    break;
                case R.id.pause:
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        // Hotel pause clears both locks so the next messages redraw, sends request
                        // 103 and turns position updates back on. IS_MEDIA_PAUSED is reset
                        // locally.
                        lock = false;
                        lockVol = false;
                        mService.SendRequestToTV(AltetiaActivity.this, 103, null, null);
                        IS_MEDIA_PAUSED = false;
                        mService.enablePositionUpdate(true);
                    } else {
                        if (!isClicked) {
                            isClicked = true;
                            // Devices that support play-state subscription report their state:
                            // Playing or Buffering leads to pause, and Paused or Finished leads to
                            // play.
                            if (Core.getInstance().getDataHolder().getmDevice().hasCapability("MediaControl.PlayState.Subscribe")) {
                                Core.getInstance().getDataHolder().getmDevice().getCapability(MediaControl.class).getMediaControl().getPlayState(new MediaControl.PlayStateListener() {
                                    @Override
                                    public void onSuccess(final MediaControl.PlayStateStatus mplayerstate) {
                                        final String currentPlayStateStatus = mplayerstate.toString();
                                        if (currentPlayStateStatus.equals(strPlaying) || currentPlayStateStatus.equals(strBuf)) {
                                            ResponseListener listener = new ResponseListener() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    isClicked = false;
                                                }

                                                @Override
                                                public void onError(ServiceCommandError error) {
                                                    isClicked = false;
                                                }
                                            };
                                            mediaControl.pause(listener);
                                        } else if (currentPlayStateStatus.equals(strPaused) || currentPlayStateStatus.equals(strFin)) {
                                            ResponseListener listener1 = new ResponseListener() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    isClicked = false;
                                                }

                                                @Override
                                                public void onError(ServiceCommandError error) {
                                                    isClicked = false;
                                                }
                                            };
                                            mediaControl.play(listener1);
                                        }
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        // If the state query fails, two position samples taken 500
                                        // ms apart decide. Equal samples mean playback is still,
                                        // so play is sent; different samples mean it is moving, so
                                        // pause is sent.
                                        try {
                                            mediaControl.getPosition(new MediaControl.PositionListener() {
                                                @Override
                                                public void onSuccess(final Long object) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mediaControl.getPosition(new MediaControl.PositionListener() {
                                                                @Override
                                                                public void onSuccess(Long object1) {
                                                                    if (object1.equals(object)) {
                                                                        ResponseListener listener = new ResponseListener() {
                                                                            @Override
                                                                            public void onSuccess(Object o) {
                                                                                isClicked = false;
                                                                            }

                                                                            @Override
                                                                            public void onError(ServiceCommandError error) {
                                                                                isClicked = false;
                                                                            }
                                                                        };
                                                                        try {
                                                                            mediaControl.play(listener);
                                                                        } catch (ArrayIndexOutOfBoundsException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        ResponseListener listener = new ResponseListener() {
                                                                            @Override
                                                                            public void onSuccess(Object o) {
                                                                                isClicked = false;
                                                                            }

                                                                            @Override
                                                                            public void onError(ServiceCommandError error) {
                                                                                isClicked = false;
                                                                            }
                                                                        };
                                                                        mediaControl.pause(listener);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(ServiceCommandError error) {
                                                                }
                                                            });
                                                        }
                                                    }, 500);
                                                }

                                                @Override
                                                public void onError(ServiceCommandError error) {
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Cleared here right away, before the delayed samples
                                        // finish, so another tap can start during the check.
                                        isClicked = false;
                                    }
                                });
                            } else {
                                // Without the capability, the same two-sample test runs 1000 ms
                                // apart and keeps the first sample in nowPosition. isClicked
                                // clears when the delayed runnable runs, not when play or pause
                                // answers.
                                mediaControl.getPosition(new MediaControl.PositionListener() {
                                    @Override
                                    public void onSuccess(Long object) {
                                        nowPosition = object;
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mediaControl.getPosition(new MediaControl.PositionListener() {
                                                    @Override
                                                    public void onSuccess(Long object1) {
                                                        if (object1.equals(nowPosition)) {
                                                            mediaControl.play(new ResponseListener<Object>() {
                                                                @Override
                                                                public void onSuccess(Object object) {
                                                                    String str = object.toString();
                                                                }

                                                                @Override
                                                                public void onError(ServiceCommandError error) {
                                                                }
                                                            });
                                                        } else {
                                                            mediaControl.pause(new ResponseListener<Object>() {
                                                                @Override
                                                                public void onSuccess(Object object) {
                                                                    String str = object.toString();
                                                                }

                                                                @Override
                                                                public void onError(ServiceCommandError error) {
                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ServiceCommandError error) {
                                                    }
                                                });
                                                isClicked = false;
                                            }
                                        }, 1000);
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        isClicked = false;
                                    }
                                });
                            }
                        }
                    }
                    break;
                case R.id.stop:
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        // Hotel stop blanks the bars first, then sends request 107.
                        hideBarItems();
                        mService.SendRequestToTV(AltetiaActivity.this, 107, null, null);
                    } else {
                        mediaControl.stop(new ResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object object) {
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                            }
                        });
                    }
                    break;
                case R.id.forwardLittle:
                    if (Core.getInstance().getDataHolder().isHotel()) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("position", (double) (vPosition + 30000));
                            mService.SendRequestToTV(AltetiaActivity.this, 106, obj, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mediaControl.getPosition(new MediaControl.PositionListener() {
                            @Override
                            public void onSuccess(Long object) {
                                // Skips forward only when the duration is known and the target
                                // stays below it. With duration 120000, a position of 80000 seeks
                                // to 110000, and 95000 does nothing.
                                if (duration != null && object + 30000 < duration) {
                                    mediaControl.seek(object + 30000, new ResponseListener<Object>() {
                                        @Override
                                        public void onSuccess(Object object) {
                                        }

                                        @Override
                                        public void onError(ServiceCommandError error) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                            }
                        });
                    }
                    break;
                case R.id.forward:
                    if (mediaControl == null) {
                        break;
                    }
                    mediaControl.fastForward(new ResponseListener<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Listens for the local 'broadcast_media_cast' action. It is registered in onResume and
     * unregistered in onPause, both only in hotel mode.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intent = new IntentFilter("broadcast_media_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intent);
    }

    /**
     * Checks extras in a fixed order and acts on the first key present. Client messages go to
     * updateUI, a TV disconnect hides the remote with a snackbar, and toast messages show as
     * snackbars.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (intent.hasExtra("message_from_client")) {
                    String msg = bundle.getString("message_from_client");
                    updateUI(msg);
                } else if (intent.hasExtra("status_connection")) {
                    String cmd = bundle.getString("status_connection");
                } else if (intent.hasExtra("Disconnected with TV")) {
                    String cmd = bundle.getString("Disconnected with TV");
                    Snackbar.make(altetiaRemoteLayout, lgm.getTitles().getMobile_unpaired_tv(), Snackbar.LENGTH_LONG).show();
                    altetiaRemoteLayout.setVisibility(View.GONE);
                    altetiaLayoutShadow.setVisibility(View.GONE);
                } else if (intent.hasExtra("status_request")) {
                    String cmd = bundle.getString("status_request");
                } else if (intent.hasExtra("service_log")) {
                    String cmd = bundle.getString("service_log");
                } else if (intent.hasExtra("status_timer")) {
                    String cmd = bundle.getString("status_timer");
                } else if (intent.hasExtra("socket_error")) {
                    String cmd = bundle.getString("socket_error");
                } else if (intent.hasExtra("toast_message")) {
                    String toast = bundle.getString("toast_message");
                    Snackbar.make(altetiaRemoteLayout, toast, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Redraws the panel from an info 'data' object. Called with a message, it stores the data; if
     * lock was set by a local seek, it clears lock and returns without redrawing. Called with
     * null, it sets lock and redraws from the stored data that the seek handler just edited.
     * Missing keys or null data are caught and printed, leaving the rest undrawn.
     */
    private void shareSeek(JSONObject obj) {
        try {
            if (obj != null) {
                seekData = obj.getJSONObject("data");
                if (lock) {
                    lock = false;
                    return;
                }
            } else {
                lock = true;
            }
            // Saturation 0 gives a grey filter. Combined with alpha 50 of 255, it makes the
            // buttons look disabled.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            // While an ad plays, the title shows the ads title and every control is greyed, except
            // that a skippable ad keeps pause usable. Each guard reapplies only when the current
            // button state differs from the target state.
            if (seekData.has("isplayingAds")) {
                if (seekData.getString("isplayingAds").equals("true")) {
                    remoteTitle.setText(Core.getInstance().getDataHolder().getRemoteAdsTitle());
                    if (seekData.getString("canSkipAds").equals("true")) {    /*Show play button*/
                        if (!pause.isEnabled() || durationSeekbar.isEnabled()) {
                            durationSeekbar.setEnabled(false);
                            stop.setEnabled(false);
                            rewind.setEnabled(false);
                            backLittle.setEnabled(false);
                            stop.setEnabled(false);
                            forwardLittle.setEnabled(false);
                            forward.setEnabled(false);
                            stop.setColorFilter(filter);
                            rewind.setColorFilter(filter);
                            backLittle.setColorFilter(filter);
                            stop.setColorFilter(filter);
                            forwardLittle.setColorFilter(filter);
                            forward.setColorFilter(filter);
                            stop.setImageAlpha(50);
                            rewind.setImageAlpha(50);
                            backLittle.setImageAlpha(50);
                            stop.setImageAlpha(50);
                            forwardLittle.setImageAlpha(50);
                            forward.setImageAlpha(50);

                            pause.setEnabled(true);
                            pause.setColorFilter(null);
                            pause.setImageAlpha(255);
                        }
                    } else {       /*Hide pause button*/
                        if (pause.isEnabled() || durationSeekbar.isEnabled()) {
                            durationSeekbar.setEnabled(false);
                            stop.setEnabled(false);
                            rewind.setEnabled(false);
                            backLittle.setEnabled(false);
                            pause.setEnabled(false);
                            stop.setEnabled(false);
                            forwardLittle.setEnabled(false);
                            forward.setEnabled(false);
                            stop.setColorFilter(filter);
                            rewind.setColorFilter(filter);
                            backLittle.setColorFilter(filter);
                            stop.setColorFilter(filter);
                            forwardLittle.setColorFilter(filter);
                            forward.setColorFilter(filter);
                            pause.setColorFilter(filter);
                            stop.setImageAlpha(50);
                            rewind.setImageAlpha(50);
                            backLittle.setImageAlpha(50);
                            stop.setImageAlpha(50);
                            forwardLittle.setImageAlpha(50);
                            forward.setImageAlpha(50);
                            pause.setImageAlpha(50);
                        }
                    }
                } else {
                    // Not an ad: restores the media title and all controls, again only when pause
                    // or the bar is still disabled.
                    if (!pause.isEnabled() || !durationSeekbar.isEnabled()) {
                        String title = "";
                        if (MEDIA_TITLE != null && !MEDIA_TITLE.isEmpty()) {
                            title = MEDIA_TITLE;
                        }
                        remoteTitle.setText(title);
                        durationSeekbar.setEnabled(true);
                        stop.setEnabled(true);
                        rewind.setEnabled(true);
                        backLittle.setEnabled(true);
                        pause.setEnabled(true);
                        stop.setEnabled(true);
                        forwardLittle.setEnabled(true);
                        forward.setEnabled(true);
                        stop.setColorFilter(null);
                        rewind.setColorFilter(null);
                        backLittle.setColorFilter(null);
                        stop.setColorFilter(null);
                        forwardLittle.setColorFilter(null);
                        forward.setColorFilter(null);
                        pause.setColorFilter(null);
                        stop.setImageAlpha(255);
                        rewind.setImageAlpha(255);
                        backLittle.setImageAlpha(255);
                        stop.setImageAlpha(255);
                        forwardLittle.setImageAlpha(255);
                        forward.setImageAlpha(255);
                        pause.setImageAlpha(255);
                    }
                }
            } else {
                if (!pause.isEnabled() || !durationSeekbar.isEnabled()) {
                    String title = "";
                    if (MEDIA_TITLE != null && !MEDIA_TITLE.isEmpty()) {
                        title = MEDIA_TITLE;
                    }
                    remoteTitle.setText(title);
                    durationSeekbar.setEnabled(true);
                    stop.setEnabled(true);
                    rewind.setEnabled(true);
                    backLittle.setEnabled(true);
                    pause.setEnabled(true);
                    stop.setEnabled(true);
                    forwardLittle.setEnabled(true);
                    forward.setEnabled(true);
                    stop.setColorFilter(null);
                    rewind.setColorFilter(null);
                    backLittle.setColorFilter(null);
                    stop.setColorFilter(null);
                    forwardLittle.setColorFilter(null);
                    forward.setColorFilter(null);
                    pause.setColorFilter(null);
                    stop.setImageAlpha(255);
                    rewind.setImageAlpha(255);
                    backLittle.setImageAlpha(255);
                    stop.setImageAlpha(255);
                    forwardLittle.setImageAlpha(255);
                    forward.setImageAlpha(255);
                    pause.setImageAlpha(255);
                }
            }
            vPosition = seekData.getDouble("position");
            double duration = seekData.getDouble("duration");
            // Percent progress, so 30000 of 120000 gives 25. A zero duration gives NaN or
            // Infinity, which cast to 0 or Integer.MAX_VALUE.
            double progress = (vPosition / duration) * 100;
            durationSeekbar.setProgress((int) progress);
            String pos, dur;
            // Music and other media pass different flags to MillisecondsToHour.
            if (MEDIA_TYPE.equals("music")) {
                pos = WSCastService.MillisecondsToHour(vPosition, true);
                dur = WSCastService.MillisecondsToHour(duration, true);
            } else {
                pos = WSCastService.MillisecondsToHour(vPosition, false);
                dur = WSCastService.MillisecondsToHour(duration, false);
            }
            positionTv.setText(pos);
            durationTv.setText(dur);
            // A pending local volume change skips this volume update once, and clears lockVol.
            if (lockVol) {
                lockVol = false;
                return;
            }
            double volume = seekData.getDouble("volume");
            // A volume of −1 disables the volume bar.
            if (volume != -1) {
                volumeSeekBar.setEnabled(true);
                volumeSeekBar.setProgress((int) volume);
            } else {
                volumeSeekBar.setEnabled(false);
            }
            // At the end, when the position equals a non-zero duration, both bars and the pause
            // and fine-skip buttons are disabled. Stop, rewind and forward keep their current
            // state.
            if (duration != 0) {
                if (vPosition == duration) {
                    durationSeekbar.setEnabled(false);
                    volumeSeekBar.setEnabled(false);
                    forwardLittle.setEnabled(false);
                    backLittle.setEnabled(false);
                    pause.setEnabled(false);
                }
            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a volume 'data' object. Called with a message, it stores the data and returns early
     * while lockVol is set, without clearing it, so the next info message in shareSeek clears it.
     * Called with null, it sets lockVol and applies the stored value the volume handler just
     * edited. In rcr-only mode the value is also saved to the model.
     */
    private void shareSeekVol(JSONObject obj) {
        try {
            if (obj != null) {
                seekDataVol = obj.getJSONObject("data");
                if (lockVol) {
                    return;
                }
            } else {
                lockVol = true;
            }
            int volume = seekDataVol.getInt("volume");
            if (volume != -1) {
                volumeSeekBar.setEnabled(true);
                if (isHotelApiModel.isRcrMovieOnly()) {
                    isHotelApiModel.setRcrVolume(volume);
                }
                volumeSeekBar.setProgress(volume);
            } else {
                volumeSeekBar.setEnabled(false);
            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a client message and acts only when both 'action' and 'step' exist. 'image' hides the
     * remote; 'mediaPlayer' shows it if hidden and dispatches on step. Volume steps go to
     * shareSeekVol and info goes to shareSeek; stop and finished blank the bars; music and video
     * redraw position and volume directly. Malformed JSON or a missing key ends the update in the
     * JSONException catch.
     */
    private void updateUI(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("action")) {
                String action = jsonObject.getString("action");
                if (jsonObject.has("step")) {
                    String step = jsonObject.getString("step");
                    if (action.equals("image")) {
                        if (altetiaRemoteLayout.getVisibility() != View.GONE) {
                            altetiaRemoteLayout.setVisibility(View.GONE);
                            altetiaLayoutShadow.setVisibility(View.GONE);
                        }
                    } else if (action.equals("mediaPlayer")) {
                        if (altetiaRemoteLayout.getVisibility() != View.VISIBLE) {
                            altetiaRemoteLayout.setVisibility(View.VISIBLE);
                            altetiaLayoutShadow.setVisibility(View.VISIBLE);
                            if (MEDIA_TYPE.equals("music") || MEDIA_TYPE.equals("video")) {
                                if (MEDIA_TITLE != null && !MEDIA_TITLE.isEmpty()) {
                                    remoteTitle.setText(MEDIA_TITLE);
                                }
                            }
                        }
                        switch (step) {
                            case "mute":
                            case "setVolume":
                                shareSeekVol(jsonObject);
                                break;
                            case "stop":
                                hideBarItems();
                                break;
                            case "music":
                                // The music and video steps differ only in the MillisecondsToHour
                                // flag and in the zero-duration check before disabling controls.
                                try {
                                    JSONObject jsonObjectTemp = jsonObject.getJSONObject("data");
                                    vPosition = jsonObjectTemp.getDouble("position");
                                    double duration = jsonObjectTemp.getDouble("duration");
                                    double progress = (vPosition / duration) * 100;
                                    durationSeekbar.setProgress((int) progress);
                                    String pos = WSCastService.MillisecondsToHour(vPosition, true);
                                    String dur = WSCastService.MillisecondsToHour(duration, true);
                                    positionTv.setText(pos);
                                    durationTv.setText(dur);
                                    double volume = jsonObjectTemp.getDouble("volume");
                                    if (volume != -1) {
                                        volumeSeekBar.setEnabled(true);
                                        volumeSeekBar.setProgress((int) volume);
                                    } else {
                                        volumeSeekBar.setEnabled(false);
                                    }
                                    if (duration != 0) {
                                        if (vPosition == duration) {
                                            durationSeekbar.setEnabled(false);
                                            volumeSeekBar.setEnabled(false);
                                            forwardLittle.setEnabled(false);
                                            backLittle.setEnabled(false);
                                            pause.setEnabled(false);
                                        }
                                    }

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "video":
                                try {
                                    JSONObject jsonObjectTemp = jsonObject.getJSONObject("data");
                                    vPosition = jsonObjectTemp.getDouble("position");
                                    double duration = jsonObjectTemp.getDouble("duration");
                                    double progress = (vPosition / duration) * 100;
                                    durationSeekbar.setProgress((int) progress);
                                    String pos = WSCastService.MillisecondsToHour(vPosition, false);
                                    String dur = WSCastService.MillisecondsToHour(duration, false);
                                    positionTv.setText(pos);
                                    durationTv.setText(dur);
                                    double volume = jsonObjectTemp.getDouble("volume");
                                    if (volume != -1) {
                                        volumeSeekBar.setEnabled(true);
                                        volumeSeekBar.setProgress((int) volume);
                                    } else {
                                        volumeSeekBar.setEnabled(false);
                                    }
                                    if (vPosition == duration) {
                                        durationSeekbar.setEnabled(false);
                                        volumeSeekBar.setEnabled(false);
                                        forwardLittle.setEnabled(false);
                                        backLittle.setEnabled(false);
                                        pause.setEnabled(false);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "info":
                                shareSeek(jsonObject);
                                break;
                            case "finished":
                                // Only a finished main item, not an ad, fills the bar, copies the
                                // duration text into the position text and blanks the controls.
                                if (jsonObject.getJSONObject("data").getString("isplayingAds").equals("false")) {
                                    durationSeekbar.setProgress(100);
                                    positionTv.setText(durationTv.getText());
                                    hideBarItems();
                                }
                                break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks and disables both bars and the pause and fine-skip buttons. The very large thumb
     * offset pushes each thumb far from its track.
     */
    private void hideBarItems() {
        durationSeekbar.setThumbOffset(1000000);
        volumeSeekBar.setThumbOffset(1000000);
        durationSeekbar.setProgress(0);
        volumeSeekBar.setProgress(0);
        durationSeekbar.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        forwardLittle.setEnabled(false);
        backLittle.setEnabled(false);
        pause.setEnabled(false);
    }

    /**
     * Fetches the duration, and a reported 0 reruns the whole method, up to 100 times per
     * activity. Once a duration is accepted (non-zero, or 0 after the retries run out), it starts
     * volume polling and sets the bar's max to that duration. It then shows the formatted length.
     * The title is set right away, before the duration reply arrives.
     */
    void getMediaControl() {
        mediaControl = Core.getInstance().getDataHolder().getMediaControl();
        if (mediaControl != null) {
            mediaControl.getDuration(new MediaControl.DurationListener() {
                @Override
                public void onSuccess(Long object) {
                    if (object == 0) {
                        if (attempt < 100) {

                            attempt++;
                            getMediaControl();
                            return;
                        }
                    }
                    getVolume();
                    duration = object;
                    durationSeekbar.setMax(object.intValue());
                    if (Core.getInstance().getDataHolder().getMediaInfo().getMimeType().contains("image")) {
                        durationTv.setText("");
                    } else {
                        durationTv.setText(getTimeString(object));
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                }
            });
            if (Core.getInstance().getDataHolder().getMediaInfo().getMimeType().contains("image")) {
                remoteTitle.setText("");
            } else {
                remoteTitle.setText(Core.getInstance().getDataHolder().getMediaInfo().getTitle());
            }
            if (mediaControl != null) {
                mediaControl.getPlayState(new MediaControl.PlayStateListener() {
                    @Override
                    public void onSuccess(MediaControl.PlayStateStatus object) {
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
        }
    }

    /**
     * Non-hotel only. Seeds the bar once with setVol(true), then starts a single-thread executor
     * that calls setVol(false) every second from time 0 until onDestroy shuts it down.
     */
    void getVolume() {
        if (!Core.getInstance().getDataHolder().isHotel()) {
            if (isVThread) {
                setVol(true);
                volExecutor = new ScheduledThreadPoolExecutor(1);
                volExecutor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        setVol(false);
                    }
                }, 0, 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reads the device volume through VolumeControl, which reports 0 to 1, and shows it times 100,
     * so 0.42 becomes 42. A reading of exactly 0 neither updates the cache nor moves the bar. On
     * the first call, the cached getVol value is shown instead, treated as already on the 0–100
     * scale. UI writes go through runOnUiThread because executor runs happen on a worker thread.
     */
    void setVol(boolean isFirst) {
        if (Core.getInstance().getDataHolder().getmDevice() != null && Core.getInstance().getDataHolder().getmDevice().getCapability(VolumeControl.class).getVolumeControl() != null) {
            if (isFirst) {
                final Float objectF = Core.getInstance().getDataHolder().getVol();
                if (objectF != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (volumeSeekBar != null) {
                                volumeSeekBar.setProgress((int) ((objectF) * 1));
                            }
                        }
                    });

                }
            }
            Core.getInstance().getDataHolder().getmDevice().getCapability(VolumeControl.class).getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(final Float object) {
                    if (!object.equals(0f)) {
                        Core.getInstance().getDataHolder().setLatestVol(object);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (volumeSeekBar != null) {
                                    volumeSeekBar.setProgress((int) ((object) * 100));
                                }
                            }
                        });
                    } else if (isFirst) {
                        final Float vol = Core.getInstance().getDataHolder().getVol();
                        if (vol != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (volumeSeekBar != null) {
                                        volumeSeekBar.setProgress((int) ((vol) * 1));
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {

                }
            });
        }
    }

    /**
     * Every finish also drops the transition through overridePendingTransition(0, 0).
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Maps each module name to its index in menuList. A later duplicate overwrites an earlier one,
     * and unknown names are ignored.
     */
    private void setUpHamburgerMenuPosition() {
        for (int i = 0; i < menuList.size(); i++) {
            switch (menuList.get(i).getModule()) {
                case "view_cart":
                    posViewCart = i;
                    break;
                case "tap_to_validate":
                    posTapToValidate = i;
                    break;
                case "cast_to_tv":
                    posCast2TV = i;
                    break;
                case "faq":
                    posFaq = i;
                    break;
                case "language":
                    posLang = i;
                    break;
                case "sign_in":
                    posSignIn = i;
                    break;
                case "sign_out":
                    posSignOut = i;
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // setAltetiaAct is true only between onResume and onPause or onStop.
        Core.getInstance().getDataHolder().setAltetiaAct(false);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow stops future volume polls and interrupts one that is running.
        if (volExecutor != null) {
            volExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Sets the activity flag, then does mode-specific setup before super.onResume.
     */
    @Override
    protected void onResume() {
        Core.getInstance().getDataHolder().setAltetiaAct(true);
        isThread = true;
        isVThread = true;
        if (Core.getInstance().getDataHolder().isHotel()) {

            // Hotel mode shows the panel only while the service reports media in progress, and
            // clears both locks so the next messages redraw.
            if (IS_MEDIA_ON_GOING) {
                altetiaRemoteLayout.setVisibility(View.VISIBLE);
                altetiaLayoutShadow.setVisibility(View.VISIBLE);
                lock = false;
                lockVol = false;
                if (MEDIA_TYPE.equals("music") || MEDIA_TYPE.equals("video")) {
                    if (MEDIA_TITLE != null && !MEDIA_TITLE.isEmpty()) {
                        remoteTitle.setText(MEDIA_TITLE);
                    }
                }
            } else {
                altetiaRemoteLayout.setVisibility(View.GONE);
                altetiaLayoutShadow.setVisibility(View.GONE);
            }

            // The receiver is registered before binding, so messages that arrive while connecting
            // still reach updateUI.
            registerBroadcastReceiver();
            if (!WSCastService.isServiceRunning) {
                startService(new Intent(getApplicationContext(), WSCastService.class));
            }
            isBound = bindService(new Intent(this, WSCastService.class), connection, 0);
            if (IS_MEDIA_ON_GOING) {
                // Replays the last stored media message, so the panel is filled before the next
                // broadcast arrives.
                updateUI(lastMediaInfo);
            }
        } else {
            if (Core.getInstance().getDataHolder().getmDevice() != null) {
                altetiaRemoteLayout.setVisibility(View.VISIBLE);
                altetiaLayoutShadow.setVisibility(View.VISIBLE);
            } else {
                altetiaRemoteLayout.setVisibility(View.GONE);
                altetiaLayoutShadow.setVisibility(View.GONE);
            }
            timeTokill = false;
            // durationSeekbar is looked up again because onPause set it to null.
            durationSeekbar = findViewById(R.id.activity_altetia_remote_seekBar);
            getPosition();
        }
        super.onResume();
    }

    /**
     * Undoes onResume. Hotel mode unregisters the receiver and unbinds; other modes end the poll
     * chain by setting timeTokill, removing all three runnables and nulling the seek bar field.
     * The volume executor keeps running until onDestroy.
     */
    @Override
    protected void onPause() {
        isThread = false;
        isVThread = false;
        Core.getInstance().getDataHolder().setAltetiaAct(false);
        if (Core.getInstance().getDataHolder().isHotel()) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            if (isBound) {
                unbindService(connection);
                isBound = false;
            }
        } else {
            try {
                timeTokill = true;
                handler.removeCallbacks(r);
                handler.removeCallbacks(rErr);
                handler.removeCallbacks(rSuccess);
                durationSeekbar = null;

            } catch (Exception ignored) {
            }
        }
        super.onPause();
    }

    /**
     * Outside hotel mode, opens the device chooser through makeService and closes. In hotel mode
     * with the login flag set, sends request 112 to the TV. Otherwise, copies the access token
     * into the login data and opens the barcode scanner for result 1002, asking for camera
     * permission with request 200 first if needed.
     */
    public void devicePicker() {
        if (!Core.getInstance().getDataHolder().isHotel()) {
//            Show Device Picker
            makeService.showDeviceChooser(2);
            finish();
        } else if (Core.getInstance().getDataHolder().getLoginData().isFlag()) {
            try {
                mService.SendRequestToTV(AltetiaActivity.this, 112, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Core.getInstance().getDataHolder().getLoginData().setAccessToken(Core.getInstance().getDataHolder().getAccessToken());
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 200);
            } else {
                Intent i = new Intent(mActivity, BarcodeScannerAltetia.class);
                i.putExtra("TRACE_REQ_CODE", 1002);
                startActivityForResult(i, 1002);
            }
        }

    }

    /**
     * A scan that returns for 1002 with result code 1 carries a token in 'result', and LogIn
     * starts with it. In hotel mode, request 112 follows once login completes; other modes finish
     * right away. Any other result is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 1002 && resultCode == 1) {
            String accessToken = result.getExtras().getString("result");
            new LogIn(Core.getInstance().getDataHolder().getLoginData(), 2, accessToken).execute();
            if (Core.getInstance().getDataHolder().isHotel()) {
                setLoginListener(new LoginListener() {
                    @Override
                    public void onLoginCompleted() {
                        try {
                            mService.SendRequestToTV(AltetiaActivity.this, 112, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }                    }
                });
            }
            if (!Core.getInstance().getDataHolder().isHotel()) {
                finish();
            }
        }
    }

    /**
     * A granted camera permission opens the scanner. If it is denied but a rationale should be
     * shown, a retry dialog appears. If it is denied without a rationale, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final Intent i = new Intent(this, BarcodeScannerAltetia.class);
                    i.putExtra("TRACE_REQ_CODE", 1002);
                    startActivityForResult(i, 1002);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(AltetiaActivity.this, Manifest.permission.CAMERA)) {
                    showDialogOK(lgm.getButtons().getOk(), lgm.getButtons().getCancel(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(AltetiaActivity.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    200);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            Snackbar.make(activityContainer, lgm.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_LONG).show();
                                            break;
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the 'which' argument.
     */
    private void showDialogOK(String okButton, String cancelButton, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setMessage(R.string.camera_request_dialog)
                .setPositiveButton(okButton, okListener)
                .setNegativeButton(cancelButton, okListener)
                .create()
                .show();
    }
}
