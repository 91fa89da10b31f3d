/*
 * Completes initialization by storing the id and key from an RSdkInit result in NEConfig and then
 * calling newInitDone; other result types leave state unchanged.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RSdkInit;

/**
 * 初始化
 * <br></br>
 */
public class SdkInitCallback extends ApiResultHandler {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RSdkInit) {
            RSdkInit init = (RSdkInit) result;
            NEConfig.setId(init.getId());
            NEConfig.setKey(init.getKey());
            // Marks the newer init path, as opposed to the oldInitDone used by OldSdkInitCallback.
            NEConfig.newInitDone();
        }
        return false;

    }


}
