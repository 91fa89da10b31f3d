/*
 * Counts, per activity, how often a caller has waited for the window to attach, and offers an
 * immersive full-screen helper. isPending is true while the decor view is not attached to a
 * window. Once markPending has been called MAX_WAITS times for that activity, isPending returns
 * false whatever the window state, so callers stop waiting.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityHelper {
    /** 等待窗口就绪的最多次数, 之后不再等待 */
    private static final int MAX_WAITS = 10;
    /**
     * Weak keys let finished activities drop out of the map without explicit cleanup.
     */
    private static final Map<Activity, Integer> waits = new WeakHashMap<>();

    /**
     * 页面窗口还没有挂上(打开动画未开始), 此时关闭要等一等
     */
    public static boolean isPending(Activity activity) {
        Integer count = waits.get(activity);
        // After ten marks the attach state is no longer checked.
        if (count != null && count >= MAX_WAITS) {
            return false;
        }
        return !activity.getWindow().getDecorView().isAttachedToWindow();
    }

    public static void markPending(Activity activity) {
        Integer count = waits.get(activity);
        waits.put(activity, count == null ? 1 : count + 1);
    }

    public static class ImmersiveHelper {
        /**
         * 全屏沉浸, 隐藏状态栏和导航栏
         */
        public static void apply(Activity activity) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
