/*
 * Base for URS request callbacks: on success it runs the superclass handling first, then passes
 * the result to the subclass's handleResult with the request's URSAPIBuilder, and traces whether
 * it was handled.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.Trace;

/**
 * URS接口结果处理：作为该接口请求的回调，成功时处理（保存）响应所带的数据
 */
public abstract class ApiResultHandler extends HttpResultCallback {

    /**
     * @param result 响应对象
     * @param builder 请求的{@link URSAPIBuilder}，可为null
     * @param from 请求来源（{@link com.netease.loginapi.expose.URSAPI}的code）
     * @param tag 请求的tag
     * @return true表示结果已被完全处理
     */
    protected abstract boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag);

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
        super.onSuccess(result, builder, from, tag);
        // A null async builder passes null instead of failing.
        boolean handled = handleResult(result, builder == null ? null : builder.getURSAPIBuilder(), from, tag);
        Trace.p(getClass(), "handled:%s", handled);
    }
}
