/*
 * Receives the SDK config fetched by ConfigUpdateCallback, saves it to local storage under
 * SdkLogger.LOCAL_CONFIG and applies it to the SdkLogger instance if one exists.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.HttpResultCallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.vo.SdkConfig;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.SdkLogger;

/**
 * 获取远程配置
 */
public class SdkConfigCallback extends HttpResultCallback {

    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
        super.onSuccess(result, builder, from, tag);
        if (result instanceof SdkConfig) {
            // Saving happens before the null check, so the config persists even when no logger
            // instance exists yet.
            Files.ObjectStore.save(this.getContext(), SdkLogger.LOCAL_CONFIG, result);
            if (SdkLogger.INSTANCE() != null) {
                SdkLogger.INSTANCE().applyConfig((SdkConfig) result);
            }
        }
    }

    @Override
    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
        super.onError(e, builder, from, tag);
    }

}
