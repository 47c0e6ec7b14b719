package my.altetia.altetia;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android's ResultReceiver as on a device: a result sent from any thread reaches the receiver on the Handler it was made
 * with (Robolectric's own shadow calls it on the sender's thread). Use with {@code @Config(shadows = ResultReceiverHost.class)}.
 */
@Implements(ResultReceiver.class)
public class ResultReceiverHost {
    @RealObject ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler h = ReflectionHelpers.getField(real, "mHandler");
        Runnable r = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (h != null) h.post(r); else r.run();
    }
}
