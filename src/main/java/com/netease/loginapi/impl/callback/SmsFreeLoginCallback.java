/*
 * After a login without a password, saves the account carried by an RSmsFreeLogin result to local
 * storage; other result types are ignored.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RSmsFreeLogin;

/**
 * 免密登录
 * <br></br>
 */
public class SmsFreeLoginCallback extends ApiResultHandler {

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        if (result instanceof RSmsFreeLogin) {
            ((RSmsFreeLogin) result).getAccount().saveToSp();
        }
        return false;

    }

}
