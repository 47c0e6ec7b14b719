/*
 * This is a splash screen. When it is opened from the launcher while a home screen is already
 * running, it brings that home screen forward. Otherwise it rebuilds the shared Core state and
 * fetches the timeline in a GetConfig background task. When the fetch succeeds, it stores the
 * model, caches some labels in the "quickSettings" preferences and starts TouriezHomeActivity,
 * passing on any notification extras. When the fetch fails, it shows an error text and registers a
 * connectivity receiver that starts a new fetch once a network appears. The static
 * configThreadRunning flag stops the receiver from starting a second fetch while one is running,
 * and mLastAPITime limits retries to one every five seconds.
 */
package my.altetia.altetia.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;

import java.lang.ref.WeakReference;
import java.util.List;

import my.altetia.altetia.R;
import my.altetia.altetia.core.Core;
import my.altetia.altetia.core.AltetiaApplication;
import my.altetia.altetia.model.AccessTokenApiModel;
import my.altetia.altetia.model.LoginDataModel;
import my.altetia.altetia.model.TimeLineApiModel;
import my.altetia.altetia.utils.TextViewPlus;
import my.altetia.altetia.utils.Utils;

public class TouriezSplash extends Activity {

    /**
     * Static, so it is shared by every instance of the splash. It is set in GetConfig's
     * constructor and cleared on each exit path of onPostExecute.
     */
    private static boolean configThreadRunning = false;
    /**
     * Passed to each GetConfig. onPostExecute finishes the splash without any further work when
     * this reference returns null.
     */
    private WeakReference<TouriezSplash> weakAct = new WeakReference<>(this);
    /**
     * The elapsedRealtime value, in milliseconds, when the receiver last started a retry. Receiver
     * events that arrive less than 5000 ms later are ignored.
     */
    private long mLastAPITime = 0;
    /**
     * Set only after a failed fetch. onResume uses it to register the receiver again after a
     * pause.
     */
    private boolean retryOnNetwork = false;
    /**
     * Tracks whether the receiver is registered, so it is never registered twice and onDestroy
     * only unregisters it when needed.
     */
    private boolean receiverRegistered = false;
    TextViewPlus loadingText, ldDesc;
    ImageView imageView;
    TimeLineApiModel.LangModel labels;
    /**
     * Holds the fetched model and its status code. It is written by doInBackground on the worker
     * thread and read by onPostExecute on the UI thread.
     */
    Pair<TimeLineApiModel, Integer> timeLineApiModelIntegerPair;
    LinearLayout progressLayout;

    /**
     * Notification extras read in onCreate and copied onto the home intent once the fetch
     * succeeds.
     */
    String url, module, moduleName, type, moduleIcon;
    boolean notification;

    static boolean isHotel = false;

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress layout is shown. Both fetch outcomes hide that
        // layout, after which back works normally.
        if (progressLayout != null && progressLayout.isShown()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeNoActionBar);
        // Orientation is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);


        // With rootIsTouriez set, an instance that is not the root of its task closes at once and
        // skips all setup.
        if (AltetiaApplication.rootIsTouriez) {
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }

        // The resume shortcut applies only to a launcher start, meaning CATEGORY_LAUNCHER together
        // with ACTION_MAIN. Other starts always reload.
        if (getIntent() != null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                Activity lastActivity = null;
                // A latestHome of 1 looks for the newest TouriezHomeActivity first and falls back
                // to the newest HomeActivity; a value of 2 searches in the opposite order. Each
                // list is scanned from its end, so the most recent match wins. Any other value
                // leaves lastActivity null, and the normal loading path runs.
                if (AltetiaApplication.latestHome == 1) {
                    //last is touriez
                    //search for latest activity.
                    for (int i = AltetiaApplication.touriezAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                        if (AltetiaApplication.touriezAccumulatedStackClasses.get(i) instanceof TouriezHomeActivity) {
                            lastActivity = AltetiaApplication.touriezAccumulatedStackClasses.get(i);
                            break;
                        }
                    }
                    if (lastActivity == null) {
                        for (int i = AltetiaApplication.altetiaAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                            if (AltetiaApplication.altetiaAccumulatedStackClasses.get(i) instanceof HomeActivity) {
                                lastActivity = AltetiaApplication.altetiaAccumulatedStackClasses.get(i);
                                break;
                            }
                        }
                    }
                } else if (AltetiaApplication.latestHome == 2) {
                    for (int i = AltetiaApplication.altetiaAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                        if (AltetiaApplication.altetiaAccumulatedStackClasses.get(i) instanceof HomeActivity) {
                            lastActivity = AltetiaApplication.altetiaAccumulatedStackClasses.get(i);
                            break;
                        }
                    }
                    if (lastActivity == null) {
                        //latest is altetia
                        //search for latest activity.
                        for (int i = AltetiaApplication.touriezAccumulatedStackClasses.size() - 1; i >= 0; i--) {
                            if (AltetiaApplication.touriezAccumulatedStackClasses.get(i) instanceof TouriezHomeActivity) {
                                lastActivity = AltetiaApplication.touriezAccumulatedStackClasses.get(i);
                                break;
                            }
                        }
                    }
                }
                if (lastActivity != null) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Before Nougat, the task of the existing activity is moved to the front.
                    // Otherwise its own intent is relaunched with REORDER_TO_FRONT; setFlags
                    // replaces whatever flags that stored intent had.
                    if (AltetiaApplication.IsBeforeAndroidNougat && activityManager != null) {
                        activityManager.moveTaskToFront(lastActivity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
                    } else {
                        Intent intent = lastActivity.getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    // In both branches the splash closes and the rest of onCreate is skipped.
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_splash_touriez);
        // The labels come from whatever timeline model Core already holds, so the loading text
        // appears before any fetch.
        labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);

        loadingText = (TextViewPlus) findViewById(R.id.splash_loading);
        ldDesc = (TextViewPlus) findViewById(R.id.splash_desc);
        imageView = (ImageView) findViewById(R.id.splash_image);
        progressLayout = (LinearLayout) findViewById(R.id.activity_splash_detail_progress_ly);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_splash_detail_progress_bar);
        TextViewPlus progressTV = (TextViewPlus) findViewById(R.id.activity_splash_detail_progress_text);


        // onCreate runs on the UI thread, so this runnable runs immediately and starts the pulse
        // animation on the logo.
        TouriezSplash.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation pulse = AnimationUtils.loadAnimation(TouriezSplash.this, R.anim.pulse_touriez);
                imageView.startAnimation(pulse);
            }
        });

        // Only the first character is capitalised, and only when the text is not empty, because
        // setCharAt(0) would throw on an empty builder. For example, "loading" becomes
        // "Loading...".
        String loading = labels.getMessages(true).getLoading(TouriezSplash.this).trim();
        if (loading.length() > 0) {
            StringBuilder builder = new StringBuilder(loading);
            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
            loading = builder.toString();
        }

        loading = loading + "...";
        loadingText.setText(loading);

        FacebookSdk.setApplicationId(getResources().getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);

        boolean forceHome = getIntent().getBooleanExtra("FORCE_HOME", false);

        boolean cartRemaining = getIntent().getBooleanExtra("KEEP_CART", false);
        boolean loginState = getIntent().getBooleanExtra("KEEP_LOGIN", false);

        // The pre-demo flag is read before any Core reset so it can be written back afterwards.
        boolean needDemo = Core.getInstance(true).getDataHolder().getLoginData().isPreDemo();

        // The cart and login data are captured before the Core can be deleted under FORCE_HOME,
        // and put back further down, but only when KEEP_CART or KEEP_LOGIN asked for it.
        List cartModels = null;
        LoginDataModel loginDataModel = null;
        if (cartRemaining) {
            cartModels = Core.getInstance(true).getDataHolder().getCartItems();
        }
        if (loginState) {
            loginDataModel = Core.getInstance(true).getDataHolder().getLoginData();
        }

        // FORCE_HOME deletes the Core but carries the user id over into the instance that
        // getInstance(true) creates next.
        if (forceHome) {
            String uuid = Core.getInstance(true).getDataHolder().getUserId();
            Core.deleteCore(true);
            Core.getInstance(true).getDataHolder().setUserId(uuid);
        }

        Core.getInstance(true).getNetConnection().initLangHeader(this, null, true);
        Core.getInstance(true).getDataHolder().setActivity(this);
        // The language header, the current activity and a freshly generated uuid are set on the
        // Core in use after any reset.
        Core.getInstance(true).getDataHolder().getLoginData().setUuid(Utils.generateUUID(this));

        Core.getInstance(true).getDataHolder().getLoginData().setPreDemo(needDemo);

        if (cartRemaining) {
            Core.getInstance(true).getDataHolder().setCartItems(cartModels);
        }
        if (loginState) {
            Core.getInstance(true).getDataHolder().setLoginData(loginDataModel);
        }

        // getExtras() can be null when no extras were sent. The resulting exception is caught, and
        // the fields keep their defaults (false and null), so the home screen later gets empty
        // notification extras.
        try {
            Bundle bundle = getIntent().getExtras();
            notification = bundle.getBoolean("notification");
            url = bundle.getString("notification_url");
            module = bundle.getString("notification_module");
            moduleName = bundle.getString("notification_module_name");
            type = bundle.getString("notification_module_type");
            moduleIcon = bundle.getString("notification_module_icon");
        } catch (Exception e) {
        }

        // The session is null until one has been stored.
        SharedPreferences savedSettings = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
        String session = savedSettings.getString("session", null);

        // The stored session, which may be null, is handed to the data holder before the first
        // fetch.
        Core.getInstance(true).getDataHolder().setSession(session);

        // The first fetch. Its constructor sets configThreadRunning straight away, so the receiver
        // cannot start a parallel one.
        new GetConfig(touriezSplash.TIME_LINE, false, weakAct).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered again only after a failed fetch and only if it is not already
        // registered.
        if (retryOnNetwork && !receiverRegistered) {
            registerReceiver(networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver was never registered. The catch lets a
            // pause that happens before any failure go through without a crash.
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception e) {
        }
        receiverRegistered = false;
    }

    @Override
    protected void onDestroy() {
        // Registration is cleared in onPause as well, so this only matters when the activity is
        // destroyed without a pause that unregistered the receiver.
        if (receiverRegistered) {
            try {
                unregisterReceiver(networkChangeReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A retry starts only when there is an active network and no fetch is running. For
            // example, if the last retry started at 9000 ms and an event arrives at 12000 ms, the
            // 3000 ms gap is under 5000 and the event is dropped. The timestamp is updated only
            // when a fetch actually starts.
            final ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null && connMgr.getActiveNetworkInfo() != null) {
                if (!configThreadRunning) {

                    if (SystemClock.elapsedRealtime() - mLastAPITime < 5000) {
                        return;
                    }
                    mLastAPITime = SystemClock.elapsedRealtime();

                    new GetConfig(touriezSplash.TIME_LINE, false, weakAct).execute();
                }
            }
        }
    };

    /**
     * GetConfig is an inner class. Besides weakAct, it reads and writes the outer activity's
     * fields directly, such as the pair, labels, the notification fields and the receiver state.
     */
    class GetConfig extends AsyncTask<Void, Void, Void> {
        private touriezSplash flag;
        private WeakReference<TouriezSplash> weakAct;
        Pair<AccessTokenApiModel, Integer> accessTokenApiModelIntegerPair;
        private Boolean forceHome;

        public GetConfig(touriezSplash flag, Boolean forceHome, WeakReference<TouriezSplash> weakAct) {
            configThreadRunning = true;
            this.flag = flag;
            this.forceHome = forceHome;
            this.weakAct = weakAct;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // TIME_LINE is the only case. Its result goes into the outer field rather than being
            // returned.
            switch (flag) {
                case TIME_LINE:
                    timeLineApiModelIntegerPair = Core.getInstance(true).getAppService().getTouriezTimeLine();
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            TouriezSplash activity_Splash = weakAct.get();

            if (activity_Splash != null) {

                try {
                    switch (flag) {

                        case TIME_LINE:
                            // Status 200 is the only success.
                            if (timeLineApiModelIntegerPair.second == 200) {
                                Core.getInstance(true).getDataHolder().setTimeLineApiModel(timeLineApiModelIntegerPair.first);
                                Core.getInstance(true).getDataHolder().setHotel(true);

                                // The labels are refreshed from the new model. The no-internet
                                // texts are cached so that a later failed start can show them
                                // without a model.
                                labels = Core.getInstance(true).getDataHolder().getTimeLineApiModel().getLabels(true);
                                SharedPreferences savedSettings = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = savedSettings.edit();
                                String noInternetTitle = labels.getTitles(true).getNo_internet_connection();
                                String noInternetDesc = labels.getTitles(true).getMake_sure_that_wifi_or_cellular_data_is_turned_on_and_try_again();
                                editor.putString("noInternetTitle", noInternetTitle);
                                editor.putString("noInternetDesc", noInternetDesc);
                                // Each bottom-bar label keeps its previous static value when the
                                // model gives null, and the resulting pair is saved either way.
                                String lm = Core.getInstance(true).getDataHolder().getTimeLineApiModel(true).getLabels(true).getTitles(true).getMalaysia();
                                if (lm != null) {
                                    AltetiaApplication.bottomBarLeftMalaysiaT = lm;
                                }
                                String hotelLabel = Core.getInstance(true).getDataHolder().getTimeLineApiModel(true).getLabels(true).getTitles(true).getHotel();
                                if (hotelLabel != null) {
                                    AltetiaApplication.bottomBarRightHotelT = hotelLabel;
                                }
                                editor.putString("bottomBarLeftMalaysiaT", AltetiaApplication.bottomBarLeftMalaysiaT);
                                editor.putString("bottomBarRightHotelT", AltetiaApplication.bottomBarRightHotelT);
                                editor.apply();

                                // When the splash was not opened from a notification, empty
                                // strings are sent instead of the stored fields, which may be
                                // null.
                                Intent intent = new Intent(TouriezSplash.this, TouriezHomeActivity.class);

                                if (!notification) {
                                    intent.putExtra("notification", false);
                                    intent.putExtra("notification_url", "");
                                    intent.putExtra("notification_module", "");
                                    intent.putExtra("notification_module_name", "");
                                    intent.putExtra("notification_module_icon", "");
                                    intent.putExtra("notification_module_type", "");
                                } else {
                                    intent.putExtra("notification", true);
                                    intent.putExtra("notification_url", url);
                                    intent.putExtra("notification_module", module);
                                    intent.putExtra("notification_module_name", moduleName);
                                    intent.putExtra("notification_module_icon", moduleIcon);
                                    intent.putExtra("notification_module_type", type);
                                }
                                // MULTIPLE_TASK together with NEW_TASK opens home in its own new
                                // task, and the zero-transition override cancels the animation.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // The flag is cleared before finish. It is cleared again after the
                                // switch, which has no further effect.
                                configThreadRunning = false;

                                if (progressLayout != null) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                finish();
                            } else {
                                if (progressLayout != null) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                String loading;
                                // Status 102 is treated as no connection. The cached texts are
                                // shown, with English fallbacks and first letters capitalised,
                                // plus a visible description line. Any other failing code shows
                                // the error message from the current labels.
                                if (timeLineApiModelIntegerPair.second == 102) {
                                    SharedPreferences savedSettings = getSharedPreferences("quickSettings", Context.MODE_PRIVATE);
                                    loading = savedSettings.getString("noInternetTitle", "no internet connection!");
                                    if (loading.length() > 0) {
                                        StringBuilder builder = new StringBuilder(loading);
                                        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                                        loading = builder.toString();
                                    }

                                    String ldDesc1 = savedSettings.getString("noInternetDesc", "make sure that WIFI or cellular data is turned on and try again");
                                    if (ldDesc1.length() > 0) {
                                        StringBuilder builder = new StringBuilder(ldDesc1);
                                        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                                        ldDesc1 = builder.toString();
                                    }
                                    activity_Splash.ldDesc.setText(ldDesc1);
                                    activity_Splash.ldDesc.setVisibility(View.VISIBLE);
                                } else {
                                    loading = labels.getMessages(true).getError();
                                }
                                activity_Splash.loadingText.setText(loading);

                                // retryOnNetwork makes onResume restore the registration after a
                                // pause. The registration check avoids registering twice after
                                // repeated failures.
                                IntentFilter networkIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                                retryOnNetwork = true;
                                if (!receiverRegistered) {
                                    registerReceiver(networkChangeReceiver, networkIntentFilter);
                                    receiverRegistered = true;
                                }
                            }
                            break;
                    }

                    configThreadRunning = false;

                } catch (Exception ex) {
                    // Any exception, for example a null result pair or null labels, clears the
                    // flag and closes the splash without showing an error.
                    configThreadRunning = false;
                    finish();
                }

            } else {
                // When the activity reference has been cleared, the flag is reset and finish is
                // called.
                configThreadRunning = false;
                finish();
            }
        }
    }

    /**
     * Selects the work GetConfig does, and has a single constant.
     */
    enum touriezSplash {
        TIME_LINE;
    }
}
