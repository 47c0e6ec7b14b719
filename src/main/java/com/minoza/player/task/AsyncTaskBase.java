/*
 * Base for background tasks that produce a DxResult carrying a message, a pass flag and an id.
 * Subclasses supply doInBackground, and onPostExecute hands the result to the listener on the main
 * thread.
 */
package com.minoza.player.task;

import android.os.AsyncTask;

public abstract class AsyncTaskBase extends AsyncTask<Void, Void,
        AsyncTaskBase.DxResult> {

    public static interface OnWorkFinishedListener {
        public void onTaskWorkFinished(DxResult result);
    }

    protected final OnWorkFinishedListener mListener;
    protected final String mTaskId;

    public static class DxResult {
        protected final String mMsg;
        protected final String mId;
        protected final Boolean mIsPass;

        public DxResult(String msg, Boolean isPass, String id) {
            mMsg = msg;
            mId = id;
            mIsPass = isPass;
        }

        public String getMsg() {
            return mMsg;
        }

        public String getTasId() {
            return mId;
        }

        /**
         * The flag is boxed, so it is null if the creator passed null.
         */
        public Boolean isPass() {
            return mIsPass;
        }
    }

    public AsyncTaskBase(OnWorkFinishedListener listener, String taskId) {
        super();
        mListener = listener;
        mTaskId = taskId;
    }

    /**
     * Declared final and empty, so subclasses cannot add pre-execution work.
     */
    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected void onPostExecute(DxResult result) {
        super.onPostExecute(result);
        // A null listener is allowed; the result is then discarded.
        if (mListener != null) mListener.onTaskWorkFinished(result);
    }
}
