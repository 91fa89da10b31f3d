/*
 * A result handler that does no local work for any result and returns false unconditionally.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 不做任何本地处理
 */
public class DefaultResultCallback extends ApiResultHandler {

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        return false;
    }

}
