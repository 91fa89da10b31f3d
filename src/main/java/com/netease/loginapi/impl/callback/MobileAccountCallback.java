package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RMobileAccountWrap;

/**
 *
 * 存储手机账号
 * <br></br>
 */
public class MobileAccountCallback extends ApiResultHandler {

    @Override
    protected boolean handleResult(Object context, URSAPIBuilder builder, int recommendAction, Object recommendActionExtra) {
        if (context instanceof RMobileAccountWrap) {
            ((RMobileAccountWrap) context).getMobileAccount().saveToSp();
        }
        return false;

    }

}
