// Stand-in for OneSignal 3.x com.onesignal.OSNotification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    public int androidNotificationId;
    public boolean isAppInFocus;
    public boolean shown;
}
