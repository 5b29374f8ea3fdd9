package com.landetor.sdk.util.net;

/**
 * Starts HTTPAsyncTasks, one after another in the order posted.
 */
public class HTTP {

    public HTTPAsyncTask Post(String url, String body, HTTPListener listener) {
        HTTPAsyncTask task = new HTTPAsyncTask(url, body, listener);
        task.execute();
        return task;
    }
}
