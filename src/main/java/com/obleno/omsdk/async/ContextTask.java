/*
 * Base AsyncTask for SDK work that shares one SdkContext and reports to a listener when it
 * finishes. onPostExecute hands the background result to notifyFinished, which tells the listener
 * the task is done so that a TaskQueue can start the next one.
 */
package com.obleno.omsdk.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class ContextTask extends AsyncTask {

    public final SdkContext context;
    public TaskListener listener;

    public ContextTask(SdkContext context) {
        this.context = context;
    }

    public final void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is cast to TaskQueue, so any other TaskListener implementation throws
     * ClassCastException, and with no listener set nothing is notified.
     */
    public void notifyFinished(String result) {
        if (listener != null) {
            ((TaskQueue) listener).onTaskComplete(this);
        }
    }

    /**
     * Runs on the given executor instead of the default AsyncTask executor.
     */
    public final void runOn(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    public void onPostExecute(Object result) {
        notifyFinished((String) result);
    }
}
