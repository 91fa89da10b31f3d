/*
 * Sends debug messages to Android's Log under the given tag.
 */
package com.netease.sdk.log;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
