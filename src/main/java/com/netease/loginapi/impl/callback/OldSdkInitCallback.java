/*
 * Completes the older initialization path: an RSdkOldInit result supplies the id and key stored in
 * NEConfig, and oldInitDone then marks that path finished. Other results are ignored.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RSdkOldInit;
import com.netease.loginapi.util.Trace;

/**
 * 老版本初始化
 * <br></br>
 */
public class OldSdkInitCallback extends ApiResultHandler {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RSdkOldInit) {
            RSdkOldInit init = (RSdkOldInit) result;
            NEConfig.setId(init.getId());
            NEConfig.setKey(init.getKey());
            // Called only after both the id and the key are stored.
            NEConfig.oldInitDone();
            Trace.p(this.getClass(), "sdk old init success");
        }
        return false;
    }


}
