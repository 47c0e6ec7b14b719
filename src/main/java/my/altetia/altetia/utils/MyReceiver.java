/*
 * Starts MyNotificationExtenderService and then MyNotificationReceiver as services every time this
 * receiver is handed a broadcast; the incoming intent's action and extras are not read.
 */
package my.altetia.altetia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.altetia.altetia.core.MyNotificationExtenderService;
import my.altetia.altetia.core.MyNotificationReceiver;

public class MyReceiver  extends BroadcastReceiver
{
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.startService(new Intent(context, MyNotificationExtenderService.class));

        context.startService(new Intent(context, MyNotificationReceiver.class));

    }
}
