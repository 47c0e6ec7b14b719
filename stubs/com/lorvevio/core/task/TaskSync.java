// Stand-in for the com.lorvevio SDK (not served): a chain of requests run blocking.
package com.lorvevio.core.task;

import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.server.Performer;

public abstract class TaskSync<T> {
    public abstract T execute() throws ResponseException;

    protected <R> R runPerformer(Performer<R> performer) throws ResponseException {
        return performer.perform();
    }
}
