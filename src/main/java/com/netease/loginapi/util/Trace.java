/*
 * Writes debug logs under one fixed tag, at the priority a class declares with its Logout
 * annotation, or DEBUG without one. A message is written only when Log.isLoggable allows that
 * priority for the tag, and it is prefixed with the class's simple name.
 */
package com.netease.loginapi.util;

import android.util.Log;

import com.netease.loginapi.annotation.Logout;

/**
 * 调试日志：类的日志以其{@link Logout}级别（默认DEBUG）输出，是否输出由Log.isLoggable决定
 */
public class Trace {
    private static final String TAG = "URS";

    /**
     * @param priority android.util.Log的级别
     * @param tag 日志tag，null为默认tag
     */
    public static boolean isLogoutEnabled(int priority, String tag) {
        return Log.isLoggable(tag == null ? TAG : tag, priority);
    }

    private static int priorityOf(Class<?> clazz) {
        Logout logout = clazz == null ? null : clazz.getAnnotation(Logout.class);
        return logout == null ? Log.DEBUG : logout.value();
    }

    public static void p(Class<?> clazz, Object msg) {
        int priority = priorityOf(clazz);
        if (isLogoutEnabled(priority, null)) {
            Log.println(priority, TAG, (clazz == null ? "" : clazz.getSimpleName() + ": ") + msg);
        }
    }

    public static void p(Class<?> clazz, String fmt, Object... args) {
        if (isLogoutEnabled(priorityOf(clazz), null)) {
            // The check runs before String.format so the text is only built when it will be
            // written; p(Object) then checks again.
            p(clazz, (Object) String.format(fmt, args));
        }
    }
}
