// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.util.RunUtil.
package com.samsung.multiscreen.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RunUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "multiscreen-bg");
        t.setDaemon(true);
        return t;
    });

    private RunUtil() {}

    public static void runOnUI(Runnable runnable) { MAIN.post(runnable); }

    public static void runInBackground(Runnable runnable) { BACKGROUND.execute(runnable); }
}
