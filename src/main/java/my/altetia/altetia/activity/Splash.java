/*
 * Launch screen that either returns a launcher tap to a home screen that is already open, or runs
 * a three-step startup and routes to the next screen. onCreate keeps or resets the shared Core
 * state according to intent extras and reads the deep link and notification extras. It then starts
 * a GetConfig chain: the hotel check, then an access token built from the hotel answer, then the
 * time line, after which HomeActivity opens. A failed step sends the user to
 * InstructionSlideShowActivity. A hotel with a landing page first runs a connection check, which
 * may restart the chain with changed flags. The camera permission and QR scanner flow ends in
 * onActivityResult, which starts a login and finishes once its message arrives.
 */
package my.altetia.altetia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.core.TouriezCoreActivity;
import my.altetia.altetia.model.AccessTokenApiModel;
import my.altetia.altetia.model.IsHotelApiModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

public class Splash extends ShareActivity {

    /**
     * Set from a numeric booking query parameter in the launch link and sent with every hotel
     * check.
     */
    private boolean isPreGuestEngagement = false;
    /**
     * Starts from the PASSPORT_SERVER_CONNECTED extra and turns true when the connection check
     * reports a connected network, so the next hotel check sends it.
     */
    private boolean passServerConnected = false;
    /**
     * Turns true only when the connection check fails, so the retried hotel check carries that
     * outcome.
     */
    private boolean passServerConnectionFailed = false;
    ImageView imageView;
    LinearLayout progressLayout;
    /**
     * Notification values read from the launch extras in onCreate and passed on to HomeActivity.
     * They stay false or null when the launch has no extras.
     */
    boolean notification;
    String url, module, moduleName, type, moduleIcon;
    /**
     * From the CHAT_LANGUAGE extra; when true, the time line is fetched in the language id saved
     * in quickSettings.
     */
    boolean chatLanguage;
    /**
     * Kept on the activity rather than in GetConfig because the access token step runs in a later
     * GetConfig instance and reads the hotel result stored by the earlier one.
     */
    Pair<IsHotelApiModel, Integer> isHotelResult;
    Pair<TimeLineApiModel, Integer> timeLineResult;

    static boolean isHotel;

    /**
     * Lets the time line step pass this activity as a context through a reference that does not
     * keep it alive.
     */
    private WeakReference<Splash> weakActivity;
    /**
     * Labels first come from whatever time line model the data holder has at launch. They are
     * replaced by the freshly fetched labels once the time line step succeeds.
     */
    TimeLineApiModel.LangModel labels;

    /**
     * The order of the GetConfig chain is IS_HOTEL, then ACCESS_TOKEN, then TIME_LINE; each step
     * starts the next one from onPostExecute.
     */
    enum Step {
        IS_HOTEL, ACCESS_TOKEN, TIME_LINE
    }

    public Splash() {
        weakActivity = new WeakReference<>(this);
    }

    /**
     * Both scanner request codes get the same handling, and only a result code of 1 is acted on.
     * It clears the hotel flag and starts a LogIn with the saved login data, the value 4 and the
     * scanned "result" extra, which is an empty string when the scanner returned none. It then
     * registers a listener for the login message.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        switch (requestCode) {
            // Code 100 is the scanner opened after a camera grant under permission request code
            // 200.
            case 100:
                if (resultCode == 1) {
                    Core.getInstance().getDataHolder().setHotel(false);
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result", "");
                    new LogIn(Core.getInstance().getDataHolder().getLoginData(), 4, result).execute();

                    setSplashMsgLoginListener(new SplashMsgLoginListener() {
                        @Override
                        public void onSplashLoginMsg(String msg) {
                            if (!msg.isEmpty()) {
                                // Falls back to a toast when the Touriez stack is empty or its
                                // newest activity is neither a TouriezCoreActivity nor a
                                // TouriezHomeActivity, the two kinds that can show a snackbar.
                                if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0)
                                    if (AltetiaApplication.touriezAccumulatedStackClasses.peek() instanceof TouriezCoreActivity) {
                                        ((TouriezCoreActivity) AltetiaApplication.touriezAccumulatedStackClasses.peek()).showSnackbar(msg);
                                    } else if (AltetiaApplication.touriezAccumulatedStackClasses.peek() instanceof TouriezHomeActivity) {
                                        ((TouriezHomeActivity) AltetiaApplication.touriezAccumulatedStackClasses.peek()).showSnackbar(msg);
                                    } else
                                        Toast.makeText(Splash.this, msg, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Splash.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            // Finishes even for an empty message, so the splash closes whenever
                            // the login reports back.
                            finish();
                        }
                    });
                }
                break;
            // Code 200 is the scanner opened by scanQr when the camera is already allowed, or
            // after a grant under permission request code 400.
            case 200:
                if (resultCode == 1) {
                    Core.getInstance().getDataHolder().setHotel(false);
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result", "");
                    new LogIn(Core.getInstance().getDataHolder().getLoginData(), 4, result).execute();

                    setSplashMsgLoginListener(new SplashMsgLoginListener() {
                        @Override
                        public void onSplashLoginMsg(String msg) {
                            if (!msg.isEmpty()) {
                                if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0)
                                    if (AltetiaApplication.touriezAccumulatedStackClasses.peek() instanceof TouriezCoreActivity) {
                                        ((TouriezCoreActivity) AltetiaApplication.touriezAccumulatedStackClasses.peek()).showSnackbar(msg);
                                    } else if (AltetiaApplication.touriezAccumulatedStackClasses.peek() instanceof TouriezHomeActivity) {
                                        ((TouriezHomeActivity) AltetiaApplication.touriezAccumulatedStackClasses.peek()).showSnackbar(msg);
                                    } else
                                        Toast.makeText(Splash.this, msg, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Splash.this, msg, Toast.LENGTH_SHORT).show();
                            }
                            finish();
                        }
                    });
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress overlay is showing, so the user cannot leave in the
        // middle of startup.
        if (!(progressLayout != null && progressLayout.isShown()))
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate so the window is built with it. The
        // transparent theme is for launches that carry the TransparentBackground extra.
        if (getIntent() != null && getIntent().getBooleanExtra("TransparentBackground", false)) {
            setTheme(R.style.TransparentSplash);
        } else setTheme(R.style.AppThemeNoActionBar);
        // Android 8.0 (API 26) throws when a translucent or floating activity requests a fixed
        // orientation, so the portrait lock is skipped on that one release.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // When the splash is not the root of its task, another activity already sits beneath it,
        // so the splash closes at once and does no startup work.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // A launcher tap while the app is already open reuses the newest home screen instead of
        // restarting. latestHome 1 searches the Touriez stack first and 2 the Altetia stack first,
        // each falling back to the other; any other value skips the search.
        if (getIntent() != null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            Activity activityToGo = null;

            if (AltetiaApplication.latestHome == 1) {
                // Each search runs from the newest entry down, so the most recently opened home
                // screen is chosen.
                for (int i = AltetiaApplication.touriezAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                    if (AltetiaApplication.touriezAccumulatedStackClasses.get(i) instanceof TouriezHomeActivity) {
                        activityToGo = AltetiaApplication.touriezAccumulatedStackClasses.get(i);
                        break;
                    }
                }

                if (activityToGo == null) {
                    for (int i = AltetiaApplication.altetiaAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                        if (AltetiaApplication.altetiaAccumulatedStackClasses.get(i) instanceof HomeActivity) {
                            activityToGo = AltetiaApplication.altetiaAccumulatedStackClasses.get(i);
                            break;
                        }
                    }
                }
            } else if (AltetiaApplication.latestHome == 2) {
                for (int i = AltetiaApplication.altetiaAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                    if (AltetiaApplication.altetiaAccumulatedStackClasses.get(i) instanceof HomeActivity) {
                        activityToGo = AltetiaApplication.altetiaAccumulatedStackClasses.get(i);
                        break;
                    }
                }

                if (activityToGo == null) {
                    for (int i = AltetiaApplication.touriezAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                        if (AltetiaApplication.touriezAccumulatedStackClasses.get(i) instanceof TouriezHomeActivity) {
                            activityToGo = AltetiaApplication.touriezAccumulatedStackClasses.get(i);
                            break;
                        }
                    }
                }
            }

            // Before Nougat the home screen's task is moved forward. Otherwise the home screen's
            // own intent is sent again with REORDER_TO_FRONT, which moves the running instance to
            // the top instead of creating a new one. In both cases the splash finishes without
            // touching Core.
            if (activityToGo != null) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                if (AltetiaApplication.IsBeforeAndroidNougat && am != null)
                    am.moveTaskToFront(activityToGo.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                else {
                    Intent i = activityToGo.getIntent();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String booking = data.getQueryParameter("booking");
                if (booking != null) {
                    // The booking query parameter must be a decimal int; anything else is ignored
                    // and the launch goes on as a normal start.
                    try {
                        int bookingID = Integer.parseInt(booking);
                        Core.getInstance().getDataHolder().getLoginData().setBookingId(bookingID);
                        isPreGuestEngagement = true;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // Read before the possible reset below, so on a FORCE_HOME launch the labels still come
        // from the previous Core.
        labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels();

        imageView = findViewById(R.id.splash_image);
        TextViewPlus splashLoading = findViewById(R.id.splash_loading);
        progressLayout = findViewById(R.id.activity_splash_detail_progress_ly);
        ProgressBar progressBar = findViewById(R.id.activity_splash_detail_progress_bar);
        TextViewPlus messageProgress = findViewById(R.id.activity_splash_detail_progress_text);
        // Transparent launches show only the progress overlay, with the loading text over a
        // see-through background. The extra is then removed, so later reads of this intent in this
        // instance see false.
        if (getIntent() != null && getIntent().getBooleanExtra("TransparentBackground", false)) {
            imageView.setVisibility(View.GONE);
            splashLoading.setVisibility(View.GONE);
            messageProgress.setText(labels.getMessages().getLoading(this));
            progressLayout.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = findViewById(R.id.splash_ly);
            relativeLayout.setBackgroundResource(R.color.Transparent);
            getIntent().removeExtra("TransparentBackground");
        }
        splashLoading.setText(labels.getMessages().getLoading(this));

        // The Facebook SDK is given its application id before it is initialised.
        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);

        // Each launch flag defaults to false when the extra is absent.
        boolean forceHome = getIntent().getBooleanExtra("FORCE_HOME", false);
        boolean keepCart = getIntent().getBooleanExtra("KEEP_CART", false);
        boolean keepLogin = getIntent().getBooleanExtra("KEEP_LOGIN", false);
        chatLanguage = getIntent().getBooleanExtra("CHAT_LANGUAGE", false);
        passServerConnected = getIntent().getBooleanExtra("PASSPORT_SERVER_CONNECTED", false);

        // Pre-demo state, cart and login are read before the possible Core reset and written back
        // after it. This lets FORCE_HOME clear the rest while KEEP_CART and KEEP_LOGIN keep those
        // parts. Without FORCE_HOME the write-back stores the same objects again.
        boolean isPreDemo = Core.getInstance().getDataHolder().getLoginData().isPreDemo();
        List cartObjects = null;
        LoginDataModel loginModel = null;
        if (keepCart) cartObjects = Core.getInstance().getDataHolder().getCartItems();
        if (keepLogin) loginModel = Core.getInstance().getDataHolder().getLoginData();

        // The user id survives the reset: it is read, the Core singleton is deleted, and the id is
        // written into the new one.
        if (forceHome) {
            String userID = Core.getInstance().getDataHolder().getUserId();
            Core.deleteCore(false);
            Core.getInstance().getDataHolder().setUserId(userID);
        }

        // These calls act on whatever Core getInstance returns after any reset: the language
        // header, the current activity, and a device UUID on the login data.
        Core.getInstance().getNetConnection().initLangHeader(this, null, false);
        Core.getInstance().getDataHolder().setActivity(this);
        Core.getInstance().getDataHolder().getLoginData().setUuid(Utils.generateUUID(this));
        Core.getInstance().getDataHolder().getLoginData().setPreDemo(isPreDemo);
        if (keepCart) Core.getInstance().getDataHolder().setCartItems(cartObjects);
        if (keepLogin) Core.getInstance().getDataHolder().setLoginData(loginModel);

        // onCreate already runs on the UI thread, so runOnUiThread starts the pulse animation at
        // once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageView.startAnimation(AnimationUtils.loadAnimation(Splash.this, R.anim.pulse));
            }
        });

        // With no extras, getExtras returns null, and the resulting exception is swallowed. That
        // leaves notification false and the strings null. Extras that exist but lack these keys
        // give false and null in the same way.
        try {
            Bundle extras = getIntent().getExtras();
            notification = extras.getBoolean("notification");
            url = extras.getString("notification_url");
            module = extras.getString("notification_module");
            moduleName = extras.getString("notification_module_name");
            type = extras.getString("notification_module_type");
            moduleIcon = extras.getString("notification_module_icon");
        } catch (Exception ignored) {

        }

        // The startup chain always begins with the hotel check.
        GetConfig getConfig = new GetConfig(Step.IS_HOTEL, forceHome);
        getConfig.execute();

        // Every launch that reaches this point clears the saved unsent chat text in the
        // altetia_chat preferences.
        SharedPreferences chatPrefs = getSharedPreferences("altetia_chat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = chatPrefs.edit();
        editor.putString("savedUnsendChat", "");
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 400 is what scanQr requests, asking for camera and phone state together. Only
        // grantResults[0], the camera, decides the outcome.
        switch (requestCode) {
            case 200:
                // A grant opens the scanner under activity request code 100, which
                // onActivityResult handles the same way as code 200.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 100);
                else {
                    // On a denial, the dialog appears only when Android reports that a rationale
                    // is due. OK asks again with the same code, and Cancel shows a snackbar. When
                    // no rationale is due, as after a "don't ask again" refusal, nothing happens.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                                .setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Splash.this, new String[]{Manifest.permission.CAMERA}, 200);
                                    }
                                })
                                .setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                                                labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                                    }
                                }).create().show();
                }
                break;
            case 400:
                // Same handling as code 200, except that a grant opens the scanner under code 200
                // and a retry asks again with code 400.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 200);
                else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                                .setMessage(R.string.camera_request_dialog)
                                .setPositiveButton(labels.getButtons().getOk(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(Splash.this, new String[]{Manifest.permission.CAMERA}, 400);
                                    }
                                })
                                .setNegativeButton(labels.getButtons().getCancel(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                                                labels.getTitles().getCamera_permission_denied(), Snackbar.LENGTH_SHORT).show();
                                    }
                                }).create().show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Brings each Touriez activity forward in the collection's iteration order, so the last one
     * visited ends in front. Before Nougat each activity's task is moved; otherwise each
     * activity's intent is sent again with REORDER_TO_FRONT so no new instance is made.
     */
    public void reOrderStackT() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (Activity activity : AltetiaApplication.touriezAccumulatedStackClasses) {
            if (AltetiaApplication.IsBeforeAndroidNougat && am != null)
                am.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            else {
                Intent i = activity.getIntent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
            }
        }
    }

    /**
     * Only the camera permission is checked. Without it, camera and phone state are requested
     * under code 400, and a grant then opens the scanner; with it, the scanner opens directly
     * under activity code 200. Both paths end in onActivityResult.
     */
    void scanQr() {
        if (ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, 400);
        } else {
            startActivityForResult(new Intent(this, BarcodeScannerAltetia.class), 200);
        }
    }

    /**
     * With two or more Touriez activities open, it finishes every one that is neither a
     * TouriezHomeActivity nor a TouriezSplash. With exactly one it does nothing, and with none it
     * starts TouriezSplash with no animation.
     */
    void showsTouriez() {
        if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0) {
            if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 1) {
                for (Activity activity : AltetiaApplication.touriezAccumulatedStackClasses) {
                    if (!(activity instanceof TouriezHomeActivity) && !(activity instanceof TouriezSplash))
                        activity.finish();
                }
            }
        } else {
            Intent intent = new Intent(Splash.this, TouriezSplash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs one Step per instance. doInBackground makes the network call off the UI thread;
     * onPostExecute, on the UI thread, stores the result and starts a new GetConfig for the next
     * step. A new instance is needed because an AsyncTask can be executed only once.
     */
    class GetConfig extends AsyncTask<Void, Void, Void> {

        private Step flag;
        private Boolean forceHome;
        /**
         * Only read within the same instance, so it lives here while the hotel and time line
         * results live on the activity.
         */
        Pair<AccessTokenApiModel, Integer> accessTokenResult;

        public GetConfig(Step step, Boolean forceHome) {
            this.flag = step;
            this.forceHome = forceHome;
        }

        @Override
        protected Void doInBackground(Void... params) {
            switch (flag) {
                case IS_HOTEL:
                    // The three activity flags go with each call, so a retry after the connection
                    // check sends different values from the first try.
                    isHotelResult = Core.getInstance().getAppService().getIsHotel(isPreGuestEngagement, passServerConnected, passServerConnectionFailed);
                    break;
                case ACCESS_TOKEN:
                    // Relies on the IS_HOTEL step having stored a hotel result; the API URL,
                    // client id and secret for the token all come from it.
                    IsHotelApiModel isHotelApiModel = isHotelResult.first;
                    accessTokenResult = Core.getInstance().getAppService().getAccessToken(isHotelApiModel.getApi_url(),
                            isHotelApiModel.getClient_id(), isHotelApiModel.getClient_secret());
                    break;
                case TIME_LINE:
                    // With CHAT_LANGUAGE set, the saved langIdStr is used, or an empty string when
                    // none is saved.
                    if (chatLanguage) {
                        SharedPreferences quickSettings = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                        String langId = quickSettings.getString("langIdStr", "");
                        timeLineResult = Core.getInstance().getAppService().getTimeLineWithChatLang(langId);
                    } else
                        timeLineResult = Core.getInstance().getAppService().getTimeLine();
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Any exception while handling a result, such as a null result pair or model, finishes
            // the splash without opening another screen.
            try {
                switch (flag) {
                    case IS_HOTEL:
                        Core.getInstance().getDataHolder().setIsHotelApiModel(isHotelResult.first);
                        // The caller id name is saved to quickSettings before the status is
                        // checked, so it is written even when the hotel check does not lead on.
                        SharedPreferences quickSettings = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = quickSettings.edit();
                        editor.putString("hotelCallerName", Core.getInstance().getDataHolder().getIsHotelApiModel().getCaller_id_name());
                        editor.apply();

                        // Moving on needs both status 200 and a hotel answer. Anything else goes
                        // to the instruction slideshow after a 500 ms delay, the only failure path
                        // with a delay.
                        if (isHotelResult.second == 200 && isHotelResult.first.isHotel()) {
                            Core.getInstance().getDataHolder().setHotel(true);
                            // With a landing page, a connection check runs first and its listener
                            // picks the next step; without one, the chain goes straight to the
                            // access token.
                            if (isHotelResult.first.isLanding_page()) {
                                Core.getInstance().getDataHolder().getIsHotelApiModel().setMOBILE_TIMEOUT_INTERVAL(isHotelResult.first.getMOBILE_TIMEOUT_INTERVAL());
                                String check_connection_url = isHotelResult.first.getCheck_connection_url();
                                View parentLayout = getWindow().getDecorView().findViewById(android.R.id.content);
                                new DoCheckPasportConnectionApi(Splash.this, check_connection_url, parentLayout).execute();

                                // Of the four outcomes, two retry the hotel check with a changed
                                // flag, one opens LandingPageActivity, and one moves on to the
                                // access token.
                                setCheckPasswordConnectWifi(new CheckPassportConnectWifi() {
                                    @Override
                                    public void onConnectedWifi() {
                                        // The flag is set before the retry so the new hotel check
                                        // carries it. If that answer again asks for a landing
                                        // page, another connection check runs.
                                        passServerConnected = true;

                                        GetConfig getConfig = new GetConfig(Step.IS_HOTEL, false);
                                        getConfig.execute();
                                    }

                                    @Override
                                    public void onNotConnectedWifi() {
                                        Intent intent = new Intent(Splash.this, LandingPageActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }

                                    @Override
                                    public void onPageNotFound() {
                                        GetConfig getConfig = new GetConfig(Step.ACCESS_TOKEN, false);
                                        getConfig.execute();
                                    }

                                    @Override
                                    public void onCheckConnectionFailed() {
                                        // Same retry as the connected case, now reporting that the
                                        // connection check failed.
                                        passServerConnectionFailed = true;

                                        GetConfig getConfig = new GetConfig(Step.IS_HOTEL, false);
                                        getConfig.execute();
                                    }
                                });
                            } else {
                                GetConfig getConfig = new GetConfig(Step.ACCESS_TOKEN, false);
                                getConfig.execute();
                            }
                        } else {
                            if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(Splash.this, InstructionSlideShowActivity.class));
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }, 500);

                        }
                        break;
                    case ACCESS_TOKEN:
                        // A failed token request ends the chain at the instruction slideshow,
                        // switching at once.
                        if (accessTokenResult.second == 200) {
                            Core.getInstance().getDataHolder().setAccessTokenApiModel(accessTokenResult.first);
                            GetConfig getConfig = new GetConfig(Step.TIME_LINE, false);
                            getConfig.execute();
                        } else {
                            if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                            startActivity(new Intent(Splash.this, InstructionSlideShowActivity.class));
                            finish();
                        }
                        break;
                    case TIME_LINE:
                        // On success the new model replaces the one in the data holder, and its
                        // pms room and first name are copied into the login data.
                        if (timeLineResult.second == 200) {
                            Core.getInstance().getDataHolder().setTimeLineApiModel(timeLineResult.first);
                            Core.getInstance().getDataHolder().getLoginData().setPms_room(timeLineResult.first.getPms_room());
                            Core.getInstance().getDataHolder().getLoginData().setPms_firstname(timeLineResult.first.getPms_firstname());

                            // Labels are re-read from the new model with getLabels(true). The
                            // loading text is cached as langStrLoading in quickSettings, with
                            // weakActivity.get() supplying this activity as the context.
                            labels = Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels(true);
                            SharedPreferences quickSettings1 = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = quickSettings1.edit();
                            editor1.putString("langStrLoading", labels.getMessages().getLoading(weakActivity.get()));
                            editor1.apply();

                            Intent mainIntent = new Intent(Splash.this, HomeActivity.class);
                            // Without a notification, each notification extra is sent as false or
                            // an empty string, so HomeActivity does not receive the nulls that the
                            // onCreate read can leave. With one, the captured values pass through
                            // unchanged, nulls included.
                            if (!notification) {
                                mainIntent.putExtra("notification", false);
                                mainIntent.putExtra("notification_url", "");
                                mainIntent.putExtra("notification_module", "");
                                mainIntent.putExtra("notification_module_name", "");
                                mainIntent.putExtra("notification_module_icon", "");
                                mainIntent.putExtra("notification_module_type", "");
                            } else {
                                mainIntent.putExtra("notification", true);
                                mainIntent.putExtra("notification_url", url);
                                mainIntent.putExtra("notification_module", module);
                                mainIntent.putExtra("notification_module_name", moduleName);
                                mainIntent.putExtra("notification_module_icon", moduleIcon);
                                mainIntent.putExtra("notification_module_type", type);
                            }
                            // NEW_TASK together with MULTIPLE_TASK starts HomeActivity in a fresh
                            // task even when another task already holds one; the splash then
                            // finishes.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(mainIntent);

                            if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                            finish();
                        } else {
                            if (progressLayout != null) progressLayout.setVisibility(View.GONE);
                            startActivity(new Intent(Splash.this, InstructionSlideShowActivity.class));
                            finish();
                        }
                        break;
                }
            } catch (Exception e) {
                finish();
            }
        }
    }

}
