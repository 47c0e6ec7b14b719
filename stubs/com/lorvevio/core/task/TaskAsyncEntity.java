// Stand-in for the com.lorvevio SDK (not served): a chain of requests run in the background, ending in one callback.
package com.lorvevio.core.task;

import android.os.Bundle;

import com.lorvevio.core.EntityCallback;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.server.Performer;

@SuppressWarnings("rawtypes")
public abstract class TaskAsyncEntity<T> {
    protected Performer performer;
    private EntityCallback<T> entityCallback;

    public abstract Performer performTaskAsync(EntityCallback<T> callback);

    public void setEntityCallback(EntityCallback<T> entityCallback) {
        this.entityCallback = entityCallback;
    }

    public <R> void setPerformer(Performer<R> performer, EntityCallback<R> callback) {
        this.performer = performer;
        performer.performAsync(callback);
    }

    public void completeTaskErrors(ResponseException e) {
        if (entityCallback != null) entityCallback.onError(e);
    }

    public void completeTaskSuccess(T result, Bundle params) {
        if (entityCallback != null) entityCallback.onSuccess(result, params);
    }
}
