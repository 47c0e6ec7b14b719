package my.altetia.altetia.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the UI thread and hands its result (null if it threw) to the callback on the
 * main thread.
 */
public class FakeAsyncTask {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onComplete(Object result);
    }

    public void executeAsync(final Callable<?> task, final Callback callback) {
        executor.execute(() -> {
            Object result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Object r = result;
            handler.post(() -> callback.onComplete(r));
        });
    }
}
