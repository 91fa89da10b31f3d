/*
 * Default callback for asynchronous URS requests that only logs. On success it writes a trace line
 * with the source and result. On failure it logs the error under the class name and source.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.SdkLogger;
import com.netease.loginapi.util.Trace;

/**
 * 异步http请求的回调基类：记录结果
 */
public class HttpResultCallback implements AsyncHttpComms.AsyncCommsCallback {

    /**
     * Returns the context saved by URSdk.attach, or null if attach has not run yet.
     */
    public Context getContext() {
        return URSdk.getContext();
    }

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
        Trace.p(getClass(), "onSuccess[%s]:%s", from, result);
    }

    @Override
    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
        SdkLogger.e(getClass().getSimpleName() + "[" + from + "]", e);
    }
}
