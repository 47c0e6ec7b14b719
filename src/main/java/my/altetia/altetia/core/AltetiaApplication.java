/*
 * Holds process-wide state and startup wiring for an app with two sides, Altetia and Touriez, each
 * with its own Core instance (Core.getInstance() and Core.getInstance(true)). Startup installs
 * MultiDex, device discovery, crash reporting, Firebase and OneSignal, then registers activity and
 * process lifecycle observers. The activity callbacks fill three static activity stacks, record
 * the last resumed activity and side, and count visible activities. The OneSignal open handler
 * reads those stacks and each core's current activity to pick the screen a tapped push opens, and
 * the received handler records chat pushes and forces an immediate chat poll. A rate-me countdown
 * runs only while a HomeActivity exists and the app is in the foreground.
 */
package my.altetia.altetia.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.connectsdk.discovery.DiscoveryManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.util.Stack;

import my.altetia.altetia.activity.CallActivity;
import my.altetia.altetia.activity.CallListActivity;
import my.altetia.altetia.activity.HomeActivity;
import my.altetia.altetia.activity.InstructionHotelActivity;
import my.altetia.altetia.activity.InstructionSlideShowActivity;
import my.altetia.altetia.activity.MovieDetailActivity;
import my.altetia.altetia.activity.AltetiaActivity;
import my.altetia.altetia.activity.Splash;
import my.altetia.altetia.activity.TouriezDetailsActivity;
import my.altetia.altetia.activity.TouriezHelpActivity;
import my.altetia.altetia.activity.TouriezHomeActivity;
import my.altetia.altetia.activity.TouriezMenuLevelOneActivity;
import my.altetia.altetia.activity.TouriezAltetiaActivity;
import my.altetia.altetia.activity.TouriezSplash;
import my.altetia.altetia.activity.TouriezSurveysActivity;
import my.altetia.altetia.activity.TourizeSurveyConfirmActivity;
import my.altetia.altetia.activity.chat.ChatActivity;
import my.altetia.altetia.activity.chat.ChatLinkActivity;
import my.altetia.altetia.activity.chat.TouriezChatActivity;
import my.altetia.altetia.activity.chat.TouriezChatLinkActivity;
import my.altetia.altetia.activity.promo.TouriezPromoImageActivity;
import my.altetia.altetia.model.NotificationModel;
import my.altetia.altetia.utils.ChatDBHelper;
import my.altetia.altetia.utils.Utils;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * ACRA reads this annotation when ACRA.init runs in attachBaseContext, to learn where crash
 * reports are posted.
 */
@ReportsCrashes(formUri = "https://crash-reports.example/api/crashreport?report=this")
public class AltetiaApplication extends MultiDexApplication implements LifecycleObserver {

    /**
     * Assigned in onCreate; getInstance hands it out to code that has no Context of its own.
     */
    private static volatile AltetiaApplication appInstance = null;
    /**
     * Holds the live Touriez activities in creation order, pushed in onActivityCreated and removed
     * in onActivityDestroyed, so peek gives the newest one. The same class list decides membership
     * in the created, destroyed and resumed callbacks.
     */
    public static volatile Stack<Activity> touriezAccumulatedStackClasses = new Stack();
    /**
     * Holds every created activity that is not a listed Touriez class, an AltetiaActivity or an
     * InstructionHotelActivity; the notification router iterates it from bottom to top to raise
     * the Altetia screens.
     */
    public static volatile Stack<Activity> altetiaAccumulatedStackClasses = new Stack();
    /**
     * Holds every created activity from either side except InstructionHotelActivity. Its top is
     * the activity whose affinity is finished before a restart from a splash, and
     * hasMovieDetailInStack scans it.
     */
    public static volatile Stack<Activity> bothAccumulatedStackClasses = new Stack();
    /**
     * Set once in onCreate. When true, the notification router raises activities with
     * ActivityManager.moveTaskToFront instead of re-sending their intents with
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public static volatile boolean IsBeforeAndroidNougat = false;
    public static volatile double currentLatitude = 0D;
    public static volatile double currentLongitude = 0D;
    public static volatile boolean doneGetPhoneLocOnce = false;
    /**
     * Null until the first MovieDetailActivity is created; work posted to it runs on the looper of
     * ht_NonUI_DLNA.
     */
    public volatile Handler h_NonUI_DLNA;
    /**
     * Created, started and quit only by the activity lifecycle callbacks below, and null whenever
     * no MovieDetailActivity is alive.
     */
    public volatile HandlerThread ht_NonUI_DLNA;
    /**
     * Extra keys that the open handler puts on the splash, Touriez or Altetia target intent, so
     * the screen can tell it came from a push and can read the payload fields. The relaunches of
     * an already open chat carry none of them.
     */
    public static final String IS_NOTIFICATION = "notification";
    public static final String NOTIFICATION_URL = "notification_url";
    public static final String NOTIFICATION_MODULE = "notification_module";
    public static final String NOTIFICATION_MODULE_NAME = "notification_module_name";
    public static final String NOTIFICATION_MODULE_ICON = "notification_module_icon";
    public static final String NOTIFICATION_MODULE_TYPE = "notification_module_type";
    /**
     * Last payload parsed by either OneSignal handler. The open handler assigns it first and then
     * reads its url, module, name, moduleIcon, type and server while routing.
     */
    NotificationModel notificationModel;
    /**
     * Set in onActivityResumed. TouriezAltetiaActivity counts as Touriez here, although it is not
     * in the Touriez stack lists.
     */
    public static volatile int latestHome = -1;//1 = Touriez activity last resumed, 2 = Altetia activity last resumed
    /**
     * Written in onActivityCreated. A Splash created while the Touriez stack is empty sets it
     * false, a TouriezSplash created while the Altetia stack is empty sets it true, and any other
     * creation leaves it unchanged. For example, when Splash is the first activity created, the
     * Touriez stack is empty, so the value becomes false.
     */
    public static volatile boolean rootIsTouriez = true;
    public static volatile boolean cleaHomePending = false;
    public static volatile String bottomBarLeftMalaysiaT = "";
    public static volatile String bottomBarRightHotelT = "";
    /**
     * Null until startTimer passes its guard; stopTimer only touches it when timerRateMeIsRunning
     * is true.
     */
    private CountDownTimer rateMeTimer;
    /**
     * Becomes true on the first tick rather than at start, and false on finish or in stopTimer.
     * startTimer checks it so that a running countdown is not replaced.
     */
    public static volatile boolean timerRateMeIsRunning = false;
    /**
     * Holds millisUntilFinished from the latest tick and is persisted by stopTimer. With a 1000 ms
     * interval it can exceed the true remainder by up to about a second: a tick at 270000 followed
     * by a stop 600 ms later still saves 270000.
     */
    private long remainingTime;
    /**
     * Last resumed activity, set in onActivityResumed and never cleared. The timer's onFinish
     * shows the rating prompt on it, and the router checks it for InstructionHotelActivity.
     */
    private volatile Activity currentActivity;
    /**
     * True between the creation and the destruction of a HomeActivity; startTimer starts nothing
     * while it is false.
     */
    public static volatile boolean homeActivityInStack = false;
    /**
     * Altetia and Touriez chat notifications are recorded in separate database files. dbHelper
     * receives "live chat" and dbHelperT receives "livechat".
     */
    ChatDBHelper dbHelper = new ChatDBHelper(this, "SQLiteExample.db");//use own db for dual
    ChatDBHelper dbHelperT = new ChatDBHelper(this, "SQLiteExample_Touriez.db");//use own db for dual
    /**
     * May be null; notificationReceived checks it before calling.
     */
    AltetiaApplicationCallback callback;

    /**
     * Called only for Altetia "live chat" notifications. setCallback keeps a single listener, and a
     * new one replaces the previous one.
     */
    public interface AltetiaApplicationCallback {
        void onNotificationReceived();
    }

    /**
     * Returns the object that onCreate stored in appInstance. Only while that field is still null
     * does it construct and cache a new instance.
     */
    public static AltetiaApplication getInstance() {

        if (appInstance == null) {

            appInstance = new AltetiaApplication();
        }

        return appInstance;
    }

    /**
     * Restores the saved countdown from the "quickSettings" preferences. It starts the countdown
     * only when a HomeActivity exists, the rating prompt has not been shown and no countdown is
     * running. It is called when a HomeActivity is created and on every process ON_START. For
     * example, a user who left with 270000 ms saved and returns to the home screen gets a
     * 270-second countdown that calls rateMyApps when it finishes.
     */
    private void startTimer() {
        SharedPreferences settings = getSharedPreferences("quickSettings", MODE_PRIVATE);
        // 600000 ms is used only when no value has been saved yet; stopTimer writes this key.
        long rateMeRemainingTime = settings.getLong("rateMeRemainingTime", 10 * 60 * 1000);//10 mins preserve progress on going out of app
        boolean rateMeShowed = settings.getBoolean("rateMeShowed", false);
        // Copied into the Altetia core on every call, even when no countdown starts, so the data
        // holder follows the stored flag.
        Core.getInstance().getDataHolder().setRateMeShowed(rateMeShowed);
        //only create a new timer if none is running, otherwise keep the countdown going till finish
        //only on home screen
        if (homeActivityInStack && !rateMeShowed && !AltetiaApplication.timerRateMeIsRunning) {
            // A 1000 ms interval gives one tick per second, which is the precision remainingTime
            // is saved with.
            rateMeTimer = new CountDownTimer(rateMeRemainingTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    timerRateMeIsRunning = true;
                    //save remaining time on going out of app
                    remainingTime = millisUntilFinished;
                }

                public void onFinish() {
                    timerRateMeIsRunning = false;

                    // currentActivity is the last resumed one, so the prompt appears over
                    // whichever screen was on top when the countdown ran out.
                    new Utils().rateMyApps(currentActivity);
                }
            };
            rateMeTimer.start();
        }
    }

    /**
     * Cancels a running countdown and saves its remaining time, so the next startTimer resumes
     * from there. It does nothing before the first tick or after the countdown has finished. It is
     * called on process ON_STOP and when a HomeActivity is destroyed.
     */
    private void stopTimer() {
        if (timerRateMeIsRunning) {
            rateMeTimer.cancel();
            SharedPreferences settings = getSharedPreferences("quickSettings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("rateMeRemainingTime", remainingTime);
            editor.apply();
            timerRateMeIsRunning = false;
        }

    }

    /**
     * Scans the combined stack. onActivityDestroyed calls it after removing the destroyed
     * activity, so it returns true only if another MovieDetailActivity is still alive.
     */
    private static boolean hasMovieDetailInStack() {
        for (Activity a : bothAccumulatedStackClasses) {
            if (a instanceof MovieDetailActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one listener, and passing null removes it.
     */
    public void setCallback(AltetiaApplicationCallback someClass) {

        this.callback = someClass;

    }


    /**
     * MultiDex.install runs right after super so that classes in secondary dex files can load
     * before any other setup. ACRA.init runs here, ahead of onCreate, so crashes during onCreate
     * are reported.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        // Once the application is created, init the SDK. This will load device plugins.
        DiscoveryManager.init(this);
        ACRA.init(this);
    }

    /**
     * Returns the application context rather than this object.
     */
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    public CountDownTimer getRateMeTimer() {
        return rateMeTimer;
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP after the last activity stops, so the countdown pauses
     * when the whole app leaves the screen, not on each screen change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

        stopTimer();
    }

    /**
     * ON_START arrives when the first activity starts after the app was in the background;
     * startTimer's guard then decides whether a countdown actually begins.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        startTimer();
    }

    /**
     * Runs once per process, before any activity. The order matters. appInstance is set before
     * anything calls getInstance, and OneSignal's builder is completed by init() with both
     * handlers attached. The lifecycle observers are registered before the first activity is
     * created, so the stacks and counters start empty.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // From here on, getInstance returns this application object.
        AltetiaApplication.appInstance = this;
        FirebaseApp.initializeApp(this);
        // VERSION_CODES.N is API level 24, so the flag is set on API 23 and below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            AltetiaApplication.IsBeforeAndroidNougat = true;
        }

        // The first argument sets logcat verbosity and the second sets the on-screen alert level,
        // so debug output goes only to the log.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.NONE);
        // The builder calls are chained, and nothing takes effect until init() at the end applies
        // the handlers and display options.
        OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {

            // Routes a tapped push to a screen. If the chat on the matching side is already open,
            // it is raised and polled at once. Otherwise one of three things happens: the app
            // restarts from the matching splash, the Touriez stack is raised and a Touriez screen
            // opens, or the Altetia stack is raised and a chat or the current screen is
            // relaunched. Each routed intent carries the payload as the NOTIFICATION_* extras, and
            // any exception during routing ends the handler silently.
            @Override
            public void notificationOpened(OSNotificationOpenResult result) {
                // The parsed model goes into a field shared with the received handler. If there is
                // no data or parsing throws JsonSyntaxException, the notification is not routed.
                JSONObject data = result.notification.payload.additionalData;
                if (data == null) {
                    return;
                }
                try {
                    String text = data.toString();
                    Gson gson = new Gson();

                    notificationModel = gson.fromJson(text, NotificationModel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // A payload with no module is dropped before any routing.
                    if (notificationModel.module == null) {
                        return;
                    }
                    boolean isTouriezNotification = false;
                    // Only the server value "touriez" routes to the Touriez core
                    // (getInstance(true)) and to Touriez screens. Any other value, including null,
                    // routes to Altetia.
                    isTouriezNotification = "touriez".equals(notificationModel.getServer());
                    // Can be null; each moveTaskToFront call checks it and otherwise takes the
                    // intent path.
                    ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                    // These three flags are set by the checks that follow and pick the final
                    // branch. instructActAlive targets InstructionHotelActivity, useDefaultPath
                    // restarts from a splash, and noInternetFlag adds a snackbar after the Altetia
                    // launch.
                    boolean instructActAlive = false;
                    boolean useDefaultPath = false;
                    boolean noInternetFlag = false;
                    String topCanonicalName = null;
                    if (AltetiaApplication.bothAccumulatedStackClasses.size() > 0) {
                        try {
                            topCanonicalName = AltetiaApplication.bothAccumulatedStackClasses.peek().getClass().getName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // This check comes first, for either server. A Touriez push while
                    // InstructionHotelActivity is current sets only instructActAlive, so it still
                    // reaches the Touriez target branch, where that flag has no effect.
                    if (Core.getInstance().getDataHolder().isInstructActCreated() && currentActivity instanceof InstructionHotelActivity) {
                        instructActAlive = true;

                    } else if (isTouriezNotification && Core.getInstance(true).getDataHolder().getCurrentActivity() != null) {
                        // Touriez sends the module as "livechat" and Altetia sends "live chat".
                        // Both are compared after lowercasing, so "LiveChat" matches but
                        // "live-chat" does not.
                        if (notificationModel.module.toLowerCase().equals("livechat") &&
                                Core.getInstance(true).getDataHolder().getCurrentActivity() instanceof TouriezChatActivity) {
                            //chat already open: bring it to front and poll instantly
                            try {
                                // Iteration goes from the oldest to the newest entry, so the
                                // newest is raised last and ends on top, which keeps the original
                                // order.
                                Stack<Activity> touriezActivities = AltetiaApplication.touriezAccumulatedStackClasses;
                                //bring all to top
                                for (Activity activity : touriezActivities) {
                                    if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                                        // The value 2 is ActivityManager.MOVE_TASK_NO_USER_ACTION.
                                        am.moveTaskToFront(activity.getTaskId(), 2);
                                    } else {
                                        // The activity's own intent is reused with its flags
                                        // replaced. FLAG_ACTIVITY_REORDER_TO_FRONT moves the
                                        // existing instance forward instead of creating another,
                                        // and FLAG_ACTIVITY_NEW_TASK is required because the start
                                        // comes from the application context.
                                        Intent temp_i = activity.getIntent();
                                        temp_i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AltetiaApplication.this.startActivity(temp_i);
                                    }
                                }
                                // Removing before posting leaves a single pending poll, and a
                                // delay of 0 runs it on the handler's next loop instead of at its
                                // earlier scheduled time.
                                Core.getInstance(true).getDataHolder().getChatHandler().removeCallbacks(Core.getInstance(true).getDataHolder().getChatRunnable());
                                Core.getInstance(true).getDataHolder().getChatHandler().postDelayed(Core.getInstance(true).getDataHolder().getChatRunnable(), 0);
                                Intent i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezChatActivity.class);
                                // FLAG_ACTIVITY_SINGLE_TOP makes the chat already on top receive
                                // the intent instead of a second instance being created.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                AltetiaApplication.this.startActivity(i);
                                // If any step above throws, the empty catch lets control fall
                                // through to the routing below with all flags still false, so the
                                // Touriez target branch runs.
                                return;
                            } catch (Exception e) {
                            }
                        } else if (Core.getInstance(true).getDataHolder().getCurrentActivity() instanceof TouriezSplash) {
                            // A push tapped while the Touriez splash is current restarts from
                            // TouriezSplash rather than stacking screens over it.
                            useDefaultPath = true;
                        }

                    } else if (isTouriezNotification || Core.getInstance().getDataHolder().getCurrentActivity() == null) {
                        useDefaultPath = true;

                    } else if (notificationModel.module.toLowerCase().equals("live chat") &&
                            Core.getInstance().getDataHolder().getCurrentActivity() instanceof ChatActivity) {
                        //chat already open: bring it to front and poll instantly
                        try {
                            Stack<Activity> altetiaActivities = AltetiaApplication.altetiaAccumulatedStackClasses;
                            //bring all to top
                            for (Activity activity : altetiaActivities) {
                                if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                                    am.moveTaskToFront(activity.getTaskId(), 2);
                                } else {
                                    Intent temp_i = activity.getIntent();
                                    temp_i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AltetiaApplication.this.startActivity(temp_i);
                                }
                            }
                            Core.getInstance().getDataHolder().getChatHandler().removeCallbacks(Core.getInstance().getDataHolder().getChatRunnable());
                            Core.getInstance().getDataHolder().getChatHandler().postDelayed(Core.getInstance().getDataHolder().getChatRunnable(), 0);
                            Intent i = new Intent(AltetiaApplication.this.getApplicationContext(), ChatActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            AltetiaApplication.this.startActivity(i);
                            return;
                        } catch (Exception e) {
                        }

                    } else if (Core.getInstance().getDataHolder().getCurrentActivity() instanceof Splash) {
                        useDefaultPath = true;

                    } else if (Core.getInstance().getDataHolder().getCurrentActivity() instanceof InstructionSlideShowActivity) {
                        // When offline, useDefaultPath stays false, so the Altetia target branch
                        // relaunches InstructionSlideShowActivity with the extras and then shows
                        // the no-internet snackbar.
                        if (Utils.haveNetworkConnection(AltetiaApplication.this.getAppContext())) {
                            useDefaultPath = true;
                        } else {
                            //inform user to log in first when offline
                            noInternetFlag = true;
                        }
                    }


                    // Example: an Altetia push tapped while Splash is current first finishes the
                    // activities that share the affinity of the combined stack's top, then starts
                    // Splash with IS_NOTIFICATION true and the five payload extras.
                    if (useDefaultPath) {
                        Intent i;
                        if (isTouriezNotification) {
                            i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezSplash.class);
                        } else {
                            i = new Intent(AltetiaApplication.this.getApplicationContext(), Splash.class);
                        }
                        i.putExtra(IS_NOTIFICATION, true);

                        i.putExtra(NOTIFICATION_URL, notificationModel.url);
                        i.putExtra(NOTIFICATION_MODULE, notificationModel.module);
                        i.putExtra(NOTIFICATION_MODULE_NAME, notificationModel.name);
                        i.putExtra(NOTIFICATION_MODULE_ICON, notificationModel.moduleIcon);
                        i.putExtra(NOTIFICATION_MODULE_TYPE, notificationModel.type);
                        // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK empties the task the
                        // splash goes into, so no earlier screen remains under it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        //restart from splash: finish everything sharing the top activity's affinity
                        if (AltetiaApplication.bothAccumulatedStackClasses.size() > 0) {
                            // finishAffinity needs an activity, so it is skipped when nothing is
                            // tracked.
                            ActivityCompat.finishAffinity(AltetiaApplication.bothAccumulatedStackClasses.peek());
                        }
                        AltetiaApplication.this.startActivity(i);

                    } else if (isTouriezNotification) {
                        // Touriez target: from the chat link screen the chat opens and polls at
                        // once. Otherwise the Touriez stack is raised if needed and the module
                        // picks the screen.
                        Intent i = null;

                        if (Core.getInstance(true).getDataHolder().getCurrentActivity() instanceof TouriezChatLinkActivity) {
                            i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezChatActivity.class);
                            Core.getInstance(true).getDataHolder().getChatHandler().removeCallbacks(Core.getInstance(true).getDataHolder().getChatRunnable());
                            //trigger 1st one instantly
                            Core.getInstance(true).getDataHolder().getChatHandler().postDelayed(Core.getInstance(true).getDataHolder().getChatRunnable(), 0);
                        } else {
                            // latestHome is 2 or -1 when an Altetia screen or nothing was last
                            // resumed, so the Touriez screens are brought forward first. When a
                            // Touriez screen was last resumed, they are already in front.
                            if (AltetiaApplication.latestHome != 1) {
                                Stack<Activity> touriezActivities = AltetiaApplication.touriezAccumulatedStackClasses;
                                //bring all to top
                                for (Activity activity : touriezActivities) {
                                    if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                                        am.moveTaskToFront(activity.getTaskId(), 2);
                                    } else {
                                        Intent temp_i = activity.getIntent();
                                        temp_i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AltetiaApplication.this.startActivity(temp_i);
                                    }
                                }

                            }
                            // The module is lowercased before comparing: "Promotions" opens the
                            // promo image screen, "LiveChat" opens the chat, and any other module
                            // opens the details screen.
                            if (notificationModel.module != null && "promotions".equals(notificationModel.module.toLowerCase())) {
                                i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezPromoImageActivity.class);
                            } else if (notificationModel.module != null && "livechat".equals(notificationModel.module.toLowerCase())) {
                                i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezChatActivity.class);
                            } else {
                                i = new Intent(AltetiaApplication.this.getApplicationContext(), TouriezDetailsActivity.class);
                            }
                            // These keys are set only outside the chat-link case, and the Touriez
                            // screens read them in addition to the NOTIFICATION_* extras.
                            i.putExtra("BUNDLE_URL", notificationModel.url);
                            i.putExtra("BUNDLE_NAME", notificationModel.name);
                            i.putExtra("NOTIF", true);
                            i.putExtra("ICON_URL", notificationModel.moduleIcon);
                        }
                        i.putExtra(IS_NOTIFICATION, true);
                        i.putExtra(NOTIFICATION_URL, notificationModel.url);
                        i.putExtra(NOTIFICATION_MODULE, notificationModel.module);
                        i.putExtra(NOTIFICATION_MODULE_NAME, notificationModel.name);
                        i.putExtra(NOTIFICATION_MODULE_ICON, notificationModel.moduleIcon);
                        i.putExtra(NOTIFICATION_MODULE_TYPE, notificationModel.type);

                        // Started from the newest Touriez activity with request code 0, so any
                        // result returns to that activity.
                        if (AltetiaApplication.touriezAccumulatedStackClasses.size() > 0) {
                            AltetiaApplication.touriezAccumulatedStackClasses.peek().startActivityForResult(i, 0);
                        } else {
                            AltetiaApplication.this.startActivity(i);
                        }

                    } else {
                        // Altetia target: from the chat link, call list or call screen, the chat
                        // opens and polls at once. Otherwise the Altetia stack is raised and the
                        // current activity class is relaunched with the notification extras.
                        Intent i;
                        if (Core.getInstance().getDataHolder().getCurrentActivity() instanceof ChatLinkActivity ||
                                Core.getInstance().getDataHolder().getCurrentActivity() instanceof CallListActivity ||
                                Core.getInstance().getDataHolder().getCurrentActivity() instanceof CallActivity
                        ) {
                            i = new Intent(AltetiaApplication.this.getApplicationContext(), ChatActivity.class);
                            Core.getInstance().getDataHolder().getChatHandler().removeCallbacks(Core.getInstance().getDataHolder().getChatRunnable());
                            Core.getInstance().getDataHolder().getChatHandler().postDelayed(Core.getInstance().getDataHolder().getChatRunnable(), 0);
                        } else {
                            Stack<Activity> altetiaActivities = AltetiaApplication.altetiaAccumulatedStackClasses;
                            //bring all to top
                            for (Activity activity : altetiaActivities) {
                                if (AltetiaApplication.IsBeforeAndroidNougat && am != null) {
                                    am.moveTaskToFront(activity.getTaskId(), 2);
                                } else {
                                    Intent temp_i = activity.getIntent();
                                    temp_i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    AltetiaApplication.this.startActivity(temp_i);
                                }
                            }
                            if (instructActAlive) {
                                i = new Intent(AltetiaApplication.this.getApplicationContext(), InstructionHotelActivity.class);

                            } else {
                                // Relaunches the class of the Altetia core's current activity.
                                // With CLEAR_TOP and SINGLE_TOP, an existing instance is brought
                                // up and given the extras instead of being duplicated.
                                i = new Intent(AltetiaApplication.this.getApplicationContext(), Core.getInstance().getDataHolder().getCurrentActivity().getClass());
                            }
                        }
                        i.putExtra(IS_NOTIFICATION, true);
                        i.putExtra(NOTIFICATION_URL, notificationModel.url);
                        i.putExtra(NOTIFICATION_MODULE, notificationModel.module);
                        i.putExtra(NOTIFICATION_MODULE_NAME, notificationModel.name);
                        i.putExtra(NOTIFICATION_MODULE_ICON, notificationModel.moduleIcon);
                        i.putExtra(NOTIFICATION_MODULE_TYPE, notificationModel.type);
                        // Without FLAG_ACTIVITY_CLEAR_TOP, the activities above an existing
                        // InstructionHotelActivity are not finished.
                        if (instructActAlive) {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        } else {
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        AltetiaApplication.this.startActivity(i);
                        if (noInternetFlag) {//shown once the target activity has been started
                            // Uses the current activity's root view and the no-internet label from
                            // the timeline model, so both must be loaded for the snackbar to show.
                            Snackbar snackbar = Snackbar.make(Core.getInstance().getDataHolder().getCurrentActivity().getWindow().getDecorView().getRootView(), Core.getInstance().getDataHolder().getTimeLineApiModel().getLabels().getMessages().getNo_internet_found(), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {

            // Runs when a push arrives. Only the module decides the side here, and the server
            // field is not read. A module that is null or matches neither chat name is parsed into
            // the model and nothing more happens.
            @Override
            public void notificationReceived(OSNotification notification) {
                // This overwrites the same model field that the open handler reads. A Altetia "live
                // chat" notification is stored in the Altetia database and notifies the callback. A
                // Touriez "livechat" notification is stored in the Touriez database with no
                // callback.
                JSONObject data = notification.payload.additionalData;
                if (data == null) {
                    return;
                }
                String text = data.toString();
                Gson gson = new Gson();
                try {
                    notificationModel = gson.fromJson(text, NotificationModel.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }


                // Compared after lowercasing, so "Live Chat" matches too.
                if (notificationModel.module != null && notificationModel.module.toLowerCase().equals("live chat")) {
                    try {
                        // A failed insert is printed and processing continues, so the callback and
                        // the poll still run.
                        dbHelper.insertNotif(notification.androidNotificationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null)
                        callback.onNotificationReceived();

                    //notifications arriving within 1 second of the previous one are treated as spam
                    if (SystemClock.elapsedRealtime() - Core.getInstance().getDataHolder().getChatNewNotifTime() < 1000) {
                        // Worked example: a previous push at 10000 ms and the next at 10600 ms
                        // give 600, which is below 1000, so the spam flag is set, the time becomes
                        // 10600 and no poll runs. Because the time is updated even on spam, pushes
                        // arriving every 900 ms never poll.
                        Core.getInstance().getDataHolder().setChatSpamDetected(true);

                        Core.getInstance().getDataHolder().setChatNewNotifTime(SystemClock.elapsedRealtime());
                        return;
                    }

                    // Only the non-spam path reaches here, and this handler does not clear the
                    // spam flag.
                    Core.getInstance().getDataHolder().setChatNewNotifTime(SystemClock.elapsedRealtime());
                    try {

                        //cancel the pending poll and poll instantly
                        if (Core.getInstance().getDataHolder().getChatHandler() != null) {
                            // When the core has no chat handler yet, no poll is forced. Otherwise
                            // the remove-then-post pair replaces any pending poll with one that
                            // runs at once.
                            Core.getInstance().getDataHolder().getChatHandler().removeCallbacks(Core.getInstance().getDataHolder().getChatRunnable());

                            Core.getInstance().getDataHolder().getChatHandler().postDelayed(Core.getInstance().getDataHolder().getChatRunnable(), 0);
                        }
                    } catch (Exception e) {
                    }
                } else if (notificationModel.module != null && notificationModel.module.toLowerCase().equals("livechat")) {
                    try {
                        // As on the Altetia side, a failed insert is printed and the spam check
                        // still runs.
                        dbHelperT.insertNotif(notification.androidNotificationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is the same 1000 ms window as for Altetia, but the timestamp and spam
                    // flag live in the Touriez core. A burst on one side never suppresses polling
                    // on the other.
                    if (SystemClock.elapsedRealtime() - Core.getInstance(true).getDataHolder().getChatNewNotifTime() < 1000) {
                        Core.getInstance(true).getDataHolder().setChatSpamDetected(true);
                        Core.getInstance(true).getDataHolder().setChatNewNotifTime(SystemClock.elapsedRealtime());
                        return;
                    }
                    // For a non-spam Touriez push the time is stamped, then the pending Touriez
                    // poll is cancelled and one runs at once if a handler exists.
                    Core.getInstance(true).getDataHolder().setChatNewNotifTime(SystemClock.elapsedRealtime());
                    try {
                        if (Core.getInstance(true).getDataHolder().getChatHandler() != null) {
                            Core.getInstance(true).getDataHolder().getChatHandler().removeCallbacks(Core.getInstance(true).getDataHolder().getChatRunnable());
                            Core.getInstance(true).getDataHolder().getChatHandler().postDelayed(Core.getInstance(true).getDataHolder().getChatRunnable(), 0);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        // The push user id is stored in the Altetia core only.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            // Only the OneSignal user id is kept; registrationId is ignored.
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Core.getInstance().getDataHolder().setUserId(userId);
            }
        });
        // Connects onAppForegrounded and onAppBackgrounded to the process-wide ON_START and
        // ON_STOP events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // These callbacks maintain the three stacks, latestHome, currentActivity, the instruction
        // flags and the visible-activity count that the notification router and chat polling rely
        // on.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // Starts the rate-me countdown for a HomeActivity and the DLNA thread for the first
            // MovieDetailActivity. It then decides the root side and pushes the activity onto its
            // stacks.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                if (activity instanceof HomeActivity) {
                    AltetiaApplication.homeActivityInStack = true;
                    // Opening the home screen is one of the two places where the countdown can
                    // start; the other is process ON_START.
                    startTimer();
                } else if (activity instanceof MovieDetailActivity && ht_NonUI_DLNA == null) {
                    // Work posted to h_NonUI_DLNA runs off the main thread. The thread lives from
                    // the creation of the first to the destruction of the last MovieDetailActivity.
                    ht_NonUI_DLNA = new HandlerThread("ht_NonUI_DLNA");
                    ht_NonUI_DLNA.start();
                    h_NonUI_DLNA = new Handler(ht_NonUI_DLNA.getLooper());
                }

                // Splash counts as root only when no Touriez activity exists yet, and
                // TouriezSplash only when no Altetia activity does.
                boolean hotelIsRoot = activity instanceof Splash && AltetiaApplication.touriezAccumulatedStackClasses.size() == 0;
                boolean touriezIsRoot = activity instanceof TouriezSplash && AltetiaApplication.altetiaAccumulatedStackClasses.size() == 0;

                if (hotelIsRoot) {
                    AltetiaApplication.rootIsTouriez = false;
                } else if (touriezIsRoot) {
                    AltetiaApplication.rootIsTouriez = true;
                }

                // InstructionHotelActivity marks itself as created and on top, and it is pushed
                // onto none of the stacks. Any other created activity clears the on-top flag.
                if (activity instanceof InstructionHotelActivity) {
                    Core.getInstance().getDataHolder().setInstructActCreated(true);
                    Core.getInstance().getDataHolder().setInstructActOnTop(true);
                } else {
                    Core.getInstance().getDataHolder().setInstructActOnTop(false);
                    // This list of Touriez classes must match the one in onActivityDestroyed.
                    // Otherwise an activity is pushed onto one stack but removed from the other,
                    // and its entry is never cleared. A AltetiaActivity is kept out of the Altetia
                    // stack but still goes into the combined stack.
                    if (activity instanceof TouriezSplash || activity instanceof TouriezHomeActivity ||
                            activity instanceof TouriezMenuLevelOneActivity || activity instanceof TouriezChatActivity ||
                            activity instanceof TouriezChatLinkActivity || activity instanceof TouriezHelpActivity ||
                            activity instanceof TouriezDetailsActivity || activity instanceof TouriezPromoImageActivity ||
                            activity instanceof TouriezSurveysActivity || activity instanceof TourizeSurveyConfirmActivity) {
                        AltetiaApplication.touriezAccumulatedStackClasses.add(activity);
                    } else if (!(activity instanceof AltetiaActivity)) {
                        AltetiaApplication.altetiaAccumulatedStackClasses.add(activity);
                    }
                    // Every activity except InstructionHotelActivity reaches the combined stack,
                    // in creation order.
                    AltetiaApplication.bothAccumulatedStackClasses.add(activity);

                }
            }


            // Undoes onActivityCreated. It clears the instruction flag and removes the activity
            // from its stacks. It also stops the countdown for a HomeActivity and tears down the
            // DLNA thread after the last MovieDetailActivity.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (Core.getInstance() != null) {
                    if (activity instanceof InstructionHotelActivity) {
                        Core.getInstance().getDataHolder().setInstructActCreated(false);
                    }
                } else if ((Core.getInstance(true) != null)) {
                    if (activity instanceof InstructionHotelActivity) {
                        Core.getInstance().getDataHolder().setInstructActCreated(false);
                    }
                }


                // Stack.remove drops the first equal entry and does nothing when the activity was
                // never added, as with InstructionHotelActivity.
                if (activity instanceof TouriezSplash || activity instanceof TouriezHomeActivity ||
                        activity instanceof TouriezMenuLevelOneActivity || activity instanceof TouriezChatActivity ||
                        activity instanceof TouriezChatLinkActivity || activity instanceof TouriezHelpActivity ||
                        activity instanceof TouriezDetailsActivity || activity instanceof TouriezPromoImageActivity ||
                        activity instanceof TouriezSurveysActivity || activity instanceof TourizeSurveyConfirmActivity) {
                    AltetiaApplication.touriezAccumulatedStackClasses.remove(activity);
                } else {
                    AltetiaApplication.altetiaAccumulatedStackClasses.remove(activity);
                }
                AltetiaApplication.bothAccumulatedStackClasses.remove(activity);


                // stopTimer saves the remaining time, so reopening the home screen resumes the
                // countdown from the saved value.
                if (activity instanceof HomeActivity) {
                    AltetiaApplication.homeActivityInStack = false;
                    stopTimer();
                } else if (activity instanceof MovieDetailActivity && !hasMovieDetailInStack()) {
                    // Pending messages are removed before quitting so that queued DLNA work does
                    // not run. The next MovieDetailActivity finds the thread null and builds a
                    // fresh one.
                    h_NonUI_DLNA.removeCallbacksAndMessages(null);
                    ht_NonUI_DLNA.quit();
                    ht_NonUI_DLNA = null;
                }
            }

            @Override
            public synchronized void onActivityPaused(Activity activity) {
                if (activity.isFinishing() && !(activity instanceof TouriezSplash || activity instanceof TouriezHomeActivity ||
                        activity instanceof TouriezMenuLevelOneActivity || activity instanceof TouriezChatActivity ||
                        activity instanceof TouriezChatLinkActivity || activity instanceof TouriezHelpActivity ||

                        activity instanceof TouriezDetailsActivity || activity instanceof TouriezPromoImageActivity ||
                        activity instanceof TouriezSurveysActivity || activity instanceof TourizeSurveyConfirmActivity)) {//user done with a main activity

                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Read by the rate-me finish and by the router's instruction check, and kept after
                // the activity pauses.
                currentActivity = activity;
                if (activity instanceof TouriezSplash || activity instanceof TouriezHomeActivity ||
                        activity instanceof TouriezMenuLevelOneActivity || activity instanceof TouriezChatActivity ||
                        activity instanceof TouriezChatLinkActivity || activity instanceof TouriezHelpActivity ||
                        activity instanceof TouriezDetailsActivity || activity instanceof TouriezPromoImageActivity ||
                        activity instanceof TouriezAltetiaActivity || activity instanceof TouriezSurveysActivity
                        || activity instanceof TourizeSurveyConfirmActivity) {
                    //Touriez activity is 1
                    AltetiaApplication.latestHome = 1;

                } else {
                    //default for rest is Altetia is 2
                    AltetiaApplication.latestHome = 2;
                }
            }

            // Number of started activities minus stopped ones, kept on this callback object; it
            // reaches 0 only when no activity is started.
            int actTotal = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                actTotal++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Example: A is started (1), B is started (2), A is stopped (1) and B is stopped
                // (0). Only at that point is polling cancelled on both sides.
                if (--actTotal == 0) {//no activity visible anymore: stop chat polling
                    // Each core is checked on its own, so chat polling stops for both Altetia and
                    // Touriez when the app leaves the screen. Either core may have no handler or
                    // runnable yet.
                    if (Core.getInstance() != null && Core.getInstance().getDataHolder().getChatHandler() != null && Core.getInstance().getDataHolder().getChatRunnable() != null) {
                        // The flag is set false only when that core has both a chat handler and a
                        // runnable.
                        Core.getInstance().getDataHolder().setAppFg_forShareActConsume(false);
                        Core.getInstance().getDataHolder().getChatHandler().removeCallbacks(Core.getInstance().getDataHolder().getChatRunnable());

                    }
                    if (Core.getInstance(true) != null && Core.getInstance(true).getDataHolder().getChatHandler() != null && Core.getInstance(true).getDataHolder().getChatRunnable() != null) {
                        Core.getInstance(true).getDataHolder().setAppFg_forShareActConsume(false);
                        Core.getInstance(true).getDataHolder().getChatHandler().removeCallbacks(Core.getInstance(true).getDataHolder().getChatRunnable());

                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        // Captured before replacement so that the new handler can forward to it; this may be the
        // handler ACRA installed in attachBaseContext.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(@NotNull Thread thread, @NotNull Throwable ex) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
        // CallSetting initialisation runs on its own thread, so onCreate does not wait for it. It
        // receives the application as its context.
        new Thread (() -> {
            CallSetting.getInstance().initSetting(this);
        }).start();
    }




}
