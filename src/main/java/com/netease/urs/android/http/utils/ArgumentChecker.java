/*
 * Returns a non-null argument unchanged, or throws NullPointerException with the given message.
 */
package com.netease.urs.android.http.utils;

/**
 * 参数检查
 */
public class ArgumentChecker {

    public static <T> T checkNotNull(T arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
        return arg;
    }
}
