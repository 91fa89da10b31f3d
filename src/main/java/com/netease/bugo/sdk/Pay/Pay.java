/*
 * Starts an Alipay payment for Lua on a new background thread, then hands the outcome to
 * BugoManager.invokeOnMainThread together with the Lua callback and its context. AliPayAsync
 * returns at once: {-101, message} when there is no current activity, otherwise {0, null}, which
 * means only that the payment was started.
 */
package com.netease.bugo.sdk.Pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IPay;

import java.util.Map;

import org.keplerproject.luajava.LuaObject;

/**
 * 支付宝支付. 结果回给Lua: (ctx, 0, nil, resultStatus) 为已支付("9000"), 否则 (ctx, -1, memo, resultStatus)
 */
public class Pay implements IPay {
    private static final String PAID = "9000";

    @Override
    public Object[] AliPayAsync(final LuaObject cb, final Object ctx, final String orderInfo) {
        final Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity == null) {
            return new Object[]{-101, "no activity existed"};
        }
        // 支付宝要求在非主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks this worker thread until the result map comes back.
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                String status = result.get("resultStatus");
                // Any status other than PAID, including null when the map has no resultStatus, is
                // reported as -1 together with the memo.
                Object[] params = PAID.equals(status)
                        ? new Object[]{0, null, status}
                        : new Object[]{-1, result.get("memo"), status};
                BugoManager.getInstance().invokeOnMainThread(cb, ctx, params);
            }
        }, "bugo-alipay").start();
        return new Object[]{0, null};
    }
}
