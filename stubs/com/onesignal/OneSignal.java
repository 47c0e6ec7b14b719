// Stand-in for the OneSignal 3.x SDK (com.onesignal.OneSignal), members the app calls. There is no push
// service here: deliverForTest posts a notification as if it had come in, shows it with the
// NotificationManager and hands it to the app's received handler and, when opened, its opened handler.
package com.onesignal;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler { void notificationOpened(OSNotificationOpenResult result); }

    public interface NotificationReceivedHandler { void notificationReceived(OSNotification notification); }

    public interface IdsAvailableHandler { void idsAvailable(String userId, String registrationId); }

    private static final String CHANNEL = "fcm_fallback_notification_channel";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, String> shown = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();
    private static volatile Builder settings;
    private static volatile int started;
    static LOG_LEVEL logCatLevel = LOG_LEVEL.WARN, visualLevel = LOG_LEVEL.NONE;

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;
        private OSInFocusDisplayOption inFocus = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        Builder(Context context) { this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context; }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) { opened = handler; return this; }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) { received = handler; return this; }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { inFocus = option; return this; }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) { unsubscribeWhenDisabled = set; return this; }

        /**
         * Here init only starts counting started activities for focus checks; OneSignal's init
         * also registers the device with its server.
         */
        public void init() {
            if ((settings == null || settings.context != context) && context instanceof Application) {
                started = 0;
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityStarted(Activity a) { started++; }
                    @Override public void onActivityStopped(Activity a) { started--; }
                    @Override public void onActivityCreated(Activity a, Bundle b) {}
                    @Override public void onActivityResumed(Activity a) {}
                    @Override public void onActivityPaused(Activity a) {}
                    @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                    @Override public void onActivityDestroyed(Activity a) {}
                });
            }
            settings = this;
        }
    }

    public static Builder startInit(Context context) { return new Builder(context); }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        OneSignal.logCatLevel = logCatLevel;
        OneSignal.visualLevel = visualLevel;
    }

    /** The user id is made once per install and kept in the app's preferences. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        final Builder b = settings;
        if (b == null) throw new IllegalStateException("OneSignal.startInit(..).init() has not run");
        MAIN.post(() -> {
            SharedPreferences prefs = b.context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
            String userId = prefs.getString("GT_PLAYER_ID", null);
            // Here the user id is a random UUID kept in this app's preferences; OneSignal's player
            // id comes from its server when the device registers.
            if (userId == null) prefs.edit().putString("GT_PLAYER_ID", userId = UUID.randomUUID().toString()).apply();
            boolean enabled = manager(b.context).areNotificationsEnabled();
            // The registration id here is built from that user id; in OneSignal it is the push
            // service's token for the device.
            handler.idsAvailable(userId, enabled || !b.unsubscribeWhenDisabled ? "standin-push-" + userId : null);
        });
    }

    public static void cancelNotification(int id) {
        Builder b = settings;
        if (b == null) return;
        manager(b.context).cancel(id);
        shown.remove(id);
    }

    public static void cancelGroupedNotifications(String group) {
        Builder b = settings;
        if (b == null || group == null) return;
        for (Iterator<Map.Entry<Integer, String>> it = shown.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, String> e = it.next();
            if (group.equals(e.getValue())) {
                manager(b.context).cancel(e.getKey());
                it.remove();
            }
        }
    }

    public static void deliverForTest(JSONObject additionalData, String title, String body, boolean opened) {
        deliverForTest(additionalData, title, body, null, opened);
    }

    /** Posts a notification as if it had come in from the push service; handlers run on the main thread. */
    public static void deliverForTest(final JSONObject additionalData, final String title, final String body,
                                      final String groupKey, final boolean opened) {
        final Builder b = settings;
        if (b == null) throw new IllegalStateException("OneSignal.startInit(..).init() has not run");
        MAIN.post(() -> {
            OSNotification n = new OSNotification();
            n.payload = payload(additionalData, title, body, groupKey);
            n.androidNotificationId = lastId.incrementAndGet();
            n.isAppInFocus = appInFocus();
            // With InAppAlert and the app in focus, nothing is displayed here; OneSignal shows an
            // in-app alert dialog in that case.
            n.shown = !n.isAppInFocus || b.inFocus == OSInFocusDisplayOption.Notification;
            if (n.shown) show(b.context, n);
            if (b.received != null) b.received.notificationReceived(n);
            if (opened) {
                if (n.shown) cancelNotification(n.androidNotificationId);
                OSNotificationOpenResult r = new OSNotificationOpenResult();
                r.notification = n;
                if (b.opened != null) b.opened.notificationOpened(r);
            }
        });
    }

    static OSNotificationPayload payload(JSONObject additionalData, String title, String body, String groupKey) {
        OSNotificationPayload p = new OSNotificationPayload();
        p.notificationID = UUID.randomUUID().toString();
        p.additionalData = additionalData;
        p.title = title;
        p.body = body;
        p.groupKey = groupKey;
        return p;
    }

    static boolean appInFocus() { return started > 0; }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void show(Context context, OSNotification n) {
        NotificationManager nm = manager(context);
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
            nb = new Notification.Builder(context, CHANNEL);
        } else {
            nb = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        nb.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(n.payload.title != null ? n.payload.title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(n.payload.body)
                .setAutoCancel(true);
        if (n.payload.groupKey != null) nb.setGroup(n.payload.groupKey);
        nm.notify(n.androidNotificationId, nb.build());
        shown.put(n.androidNotificationId, n.payload.groupKey != null ? n.payload.groupKey : "");
    }
}
