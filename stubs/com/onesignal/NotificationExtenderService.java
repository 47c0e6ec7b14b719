// Stand-in for OneSignal 3.x com.onesignal.NotificationExtenderService: a service that, when started
// with a notification's JSON in the "json_payload" extra, hands it to onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent != null ? intent.getStringExtra("json_payload") : null;
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                OSNotificationReceivedResult r = new OSNotificationReceivedResult();
                r.payload = OneSignal.payload(o.optJSONObject("additionalData"), o.optString("title", null),
                        o.optString("body", null), o.optString("groupKey", null));
                r.isAppInFocus = OneSignal.appInFocus();
                // The boolean result is ignored here and nothing is ever displayed; in OneSignal,
                // returning false lets the SDK display the notification itself.
                onNotificationProcessing(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
