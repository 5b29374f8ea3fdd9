package com.landetor.sdk.util.net;

/**
 * Gets the answer of an HTTPAsyncTask on the main thread; success means HTTP 200.
 */
public interface HTTPListener {
    void OnResponse(HTTPAsyncTask task, boolean success, String response);
}
