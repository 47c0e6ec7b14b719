package my.altetia.altetia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MyReceiver with the extender service; it has no work of its own and stops at once.
 */
public class MyNotificationReceiver extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
