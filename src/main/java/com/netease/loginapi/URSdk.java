/*
 * Holds one process-wide application context for the URS classes.
 */
package com.netease.loginapi;

import android.content.Context;

/**
 * URS SDK入口：保存调用方交给它的application context
 */
public class URSdk {
    private static Context sContext;

    /**
     * @param context 调用方的context，保存其application context
     */
    public static void attach(Context context) {
        // Each call replaces the stored context. Until the first call, getContext returns null.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
