/*
 * Saves the mobile account carried by an RMobileAccountWrap result to local storage via saveToSp;
 * other result types are ignored.
 */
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
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        // MobileAccountAltCallback and RegisterMobileAccountCallback reuse this check unchanged.
        if (result instanceof RMobileAccountWrap) {
            ((RMobileAccountWrap) result).getMobileAccount().saveToSp();
        }
        return false;

    }

}
