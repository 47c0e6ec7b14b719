// Stand-in for Connect SDK's com.connectsdk.core.Util (only runOnUI).
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

public final class Util {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Util() {}

    public static void runOnUI(Runnable runnable) {
        MAIN.post(runnable);
    }
}
