/*
 * Clears the login data stored locally through NEConfig whenever a result arrives, whatever the
 * result's content or type.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * 清除local存储的登录信息
 */
public class ClearLoginDataCallback extends ApiResultHandler {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        NEConfig.clearLoginData();
        return false;

    }

}
