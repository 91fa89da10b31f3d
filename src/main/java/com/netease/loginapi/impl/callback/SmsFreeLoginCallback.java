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
    protected boolean handleResult(Object context, URSAPIBuilder builder, int recommendAction, Object recommendActionExtra) {
        if (context instanceof RSmsFreeLogin) {
            ((RSmsFreeLogin) context).getAccount().saveToSp();
        }
        return false;

    }

}
