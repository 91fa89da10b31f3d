/*
 * Applies a refreshed token. When an RUpdateToken result carries a NewToken, its id and key
 * replace those in NEConfig and newInitDone is called; a null NewToken leaves NEConfig untouched.
 */
package com.netease.loginapi.impl.callback;

import android.text.TextUtils;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.util.Trace;

/**
 * 更新token
 * <br></br>
 */
public class UpdateTokenCallback extends ApiResultHandler {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RUpdateToken) {
            NewToken initWrap = ((RUpdateToken) result).getNewToken();
            if (initWrap != null) {
                NEConfig.setId(initWrap.getId());
                NEConfig.setKey(initWrap.getKey());
                // An empty token keeps the one already stored, while the id and key above are
                // overwritten regardless.
                if (!TextUtils.isEmpty(initWrap.getToken())) {
                    NEConfig.setToken(initWrap.getToken());
                }
                NEConfig.newInitDone();
                Trace.p(this.getClass(), "Update token success and remove log");
            } else {
                Trace.p(this.getClass(), "No need to update token");
            }
        }
        return false;

    }

}
