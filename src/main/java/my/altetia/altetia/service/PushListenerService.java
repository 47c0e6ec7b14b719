/*
 * Handles incoming Firebase messages on top of the base push service: a message whose
 * push_notification_type is 1 starts LorveVio setup through CallSetting. Setup waits for the
 * account key in LorvevioSettings by polling on the main looper every 100 ms, for up to 200
 * checks, then gives up without reporting anything.
 */
package my.altetia.altetia.service;

import android.os.Handler;
import android.os.Looper;

import com.lorvevio.auth.session.LorvevioSettings;
import com.lorvevio.pushnotifications.services.fcm.FcmPushListenerService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import my.altetia.altetia.core.CallSetting;

import org.json.JSONObject;

public class PushListenerService extends FcmPushListenerService
{
    // retries until the LorveVio account key is available, then sets up LorveVio
    private void tryLorvevioFromNotif(final int attempt)
    {
        if (LorvevioSettings.getInstance().getAccountKey() == null)
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Attempts run from 1 to 200, so the key is checked at
                                            // most 200 times over roughly 20 seconds; after the
                                            // 200th miss nothing further is scheduled.
                                            if (attempt < 200)
                                            {
                                                int _attempt = attempt + 1;
                                                tryLorvevioFromNotif(_attempt);
                                            }
                                        }
                                    },
                                    100 // after 100ms
            );
        }
        else
        {
            CallSetting callObj = CallSetting.getInstance();
            callObj.setUpLorveVio(getApplicationContext());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Passes the message to the base class before the type check below.
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        new JSONObject(data);

        if ( data.containsKey("push_notification_type") )
        {
            String notifType = data.get("push_notification_type");

            // A null or empty type becomes 0, which is not 1, so the method returns without setup.
            if (notifType == null || notifType.equals("")) { notifType = "0"; }

            try
            {
                // A non-numeric type throws here; the exception is swallowed and execution falls
                // through to the setup call below.
                int appNotifType = Integer.parseInt(notifType);
                if (appNotifType != 1)
                {
                    return;
                }
            }
            catch (Exception e) {}

            tryLorvevioFromNotif(1);
        }
    }
}
