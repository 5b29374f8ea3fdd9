/*
 * Forwards SDK error messages to Android's log at error level.
 */
package com.landetor.sdk;

import android.util.Log;

/**
 * SDK log.
 */
public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
