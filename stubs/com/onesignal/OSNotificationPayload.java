// Stand-in for OneSignal 3.x com.onesignal.OSNotificationPayload (fields the app reads).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public String groupKey;
    public JSONObject additionalData;
}
