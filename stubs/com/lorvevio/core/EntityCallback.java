// Stand-in for the com.lorvevio SDK (not served): result callback of a Performer, called on the main thread.
package com.lorvevio.core;

import android.os.Bundle;

import com.lorvevio.core.exception.ResponseException;

public interface EntityCallback<T> {
    void onSuccess(T result, Bundle params);

    void onError(ResponseException e);
}
