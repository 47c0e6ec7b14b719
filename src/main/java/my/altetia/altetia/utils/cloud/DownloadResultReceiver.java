/*
 * Relays results sent through this ResultReceiver to whichever Receiver callback is currently set,
 * on the thread of the Handler given to the constructor.
 */
package my.altetia.altetia.utils.cloud;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class DownloadResultReceiver extends ResultReceiver {
       private Receiver mReceiver;

       public DownloadResultReceiver(Handler handler) {
              super(handler);
       }

       @Override
       protected void onReceiveResult(int resultCode, Bundle resultData) {
              // Results that arrive while no receiver is set are dropped.
              if (mReceiver != null) {
                     mReceiver.onReceiveResult(resultCode, resultData);
              }
       }

       public void setReceiver(Receiver receiver) {
              mReceiver = receiver;
       }

       public interface Receiver {
              void onReceiveResult(int resultCode, Bundle resultData);
       }
}
