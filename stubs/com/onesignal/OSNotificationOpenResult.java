// Stand-in for OneSignal 3.x com.onesignal.OSNotificationOpenResult.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
