// Stand-in for the com.lorvevio SDK (not served): FCM base service; takes call offers out of call pushes, dispatch plays FCM in process.
package com.lorvevio.pushnotifications.services.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvevio.chat.LorvevioChatService;
import com.lorvevio.core.helper.Lo;

public class FcmPushListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if ("1".equals(remoteMessage.getData().get("VOIPCall")))
            LorvevioChatService.getInstance().receiveCallOffer(remoteMessage.getData());
    }

    public static void dispatch(Context context, RemoteMessage message) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                // Built by reflection with only a base context, so onCreate never runs, unlike a
                // service the system starts for an FCM message.
                FcmPushListenerService service = (FcmPushListenerService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                service.attachBaseContext(context.getApplicationContext());
                service.onMessageReceived(message);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Lo.g("push not delivered to " + info.serviceInfo.name + ": " + e);
            }
        }
    }
}
