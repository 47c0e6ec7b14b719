// Stand-in for OneSignal 3.x com.onesignal.OSNotificationReceivedResult, handed to a NotificationExtenderService.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public boolean restoring;
}
