// Stand-in for the com.lorvevio SDK (not served): a request that runs blocking, or in the background with its callback on the main thread.
package com.lorvevio.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvevio.core.EntityCallback;
import com.lorvevio.core.exception.ResponseException;

public interface Performer<T> {
    T perform() throws ResponseException;

    default void performAsync(final EntityCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final T result = perform();
                main.post(() -> callback.onSuccess(result, new Bundle()));
            } catch (final ResponseException e) {
                main.post(() -> callback.onError(e));
            }
        }).start();
    }
}
