// Stand-in for the com.lorvevio SDK (not served): push events; one for the user this device is subscribed as goes to its push service.
package com.lorvevio.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvevio.auth.session.LorvevioSettings;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.server.Performer;
import com.lorvevio.pushnotifications.model.LorvevioEvent;
import com.lorvevio.pushnotifications.services.fcm.FcmPushListenerService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

public class LorvevioPushNotifications {
    private static volatile int subscribedUserId;

    public static void subscribe(int userId) {
        subscribedUserId = userId;
    }

    public static Performer<LorvevioEvent> createEvent(final LorvevioEvent event) {
        return () -> {
            Context context = LorvevioSettings.getInstance().getContext();
            if (context == null || event.getUserIds() == null || event.getUserIds().isEmpty())
                throw new ResponseException(Collections.singletonList("no recipients, or LorvevioSettings.init has not run"));
            if (subscribedUserId != 0 && event.getUserIds().contains(subscribedUserId)) {
                Bundle data = new Bundle();
                try {
                    JSONObject json = new JSONObject(event.getMessage());
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.putString(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    data.putString("message", event.getMessage());
                }
                // The message reaches onMessageReceived inside this call, on whichever thread runs
                // the performer, instead of arriving later from FCM on that service's own worker
                // thread.
                FcmPushListenerService.dispatch(context, new RemoteMessage(data));
            }
            return event;
        };
    }
}
