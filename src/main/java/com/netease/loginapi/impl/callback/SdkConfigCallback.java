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
    public void onSuccess(Object context, URSHttp.AsyncCommsBuilder builder, int recommendAction, Object recommendActionExtra) {
        super.onSuccess(context, builder, recommendAction, recommendActionExtra);
        if (context instanceof SdkConfig) {
            Files.ObjectStore.save(this.getContext(), "local_config", context);
            if (SdkLogger.INSTANCE() != null) {
                SdkLogger.INSTANCE().applyConfig((SdkConfig) context);
            }
        }
    }

    @Override
    public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int recommendAction, Object recommendActionExtra) {
        super.onError(e, builder, recommendAction, recommendActionExtra);
    }

}
