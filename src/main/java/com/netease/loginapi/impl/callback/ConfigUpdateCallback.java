/*
 * Watches API responses for an isUpdateConfig header and, when it reads as true, starts an
 * asynchronous fetch of a fresh SDK config, which SdkConfigCallback then stores and applies.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.library.vo.SdkConfig;
import com.netease.loginapi.library.vo.UpdateConfigRequest;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.Header;

/**
 * 配置更新
 * <br></br>
 */
public class ConfigUpdateCallback extends ApiResultHandler {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof URSBaseResponse) {
            // 更新配置
            Header configUpdateHeader = ((URSBaseResponse) result).getFirstHeader("isUpdateConfig");
            // A missing header, or a value that asBool turns into false (its fallback), skips the
            // update entirely.
            if (configUpdateHeader != null && Commons
                    .asBool(configUpdateHeader.getValue(), false)) {
                // The post below is asynchronous, so handleResult returns before the new config
                // arrives; results that are not a URSBaseResponse are ignored.
                Trace.p(ConfigUpdateCallback.class, "配置有更新，尝试获取。。");
                ((AsyncHttpComms) URSHttp.async(new SdkConfigCallback()).want(SdkConfig.class))
                        .post("/interfaces/updateConfig.do", new UpdateConfigRequest());
            }

        }
        return false;

    }

}
