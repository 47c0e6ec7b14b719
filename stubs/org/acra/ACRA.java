// Stand-in for ACRA 4.9.2 (served, but it needs the old support library at run time, which can't sit beside androidx here).
// The crash-report server can't be had: a crash is reported to the log with the form URI it would go to.
package org.acra;

import android.app.Application;
import android.util.Log;

import org.acra.annotation.ReportsCrashes;

public class ACRA {
    public static final String LOG_TAG = "ACRA";

    public static void init(Application app) {
        ReportsCrashes config = app.getClass().getAnnotation(ReportsCrashes.class);
        if (config == null) config = app.getClass().getSuperclass().getAnnotation(ReportsCrashes.class);
        final String formUri = config == null ? "" : config.formUri();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            Log.e(LOG_TAG, "crash report for " + formUri, e);
            if (previous != null) previous.uncaughtException(t, e);
        });
    }
}
