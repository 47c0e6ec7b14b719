// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Result.
package com.samsung.multiscreen;

public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
