/*
 * Marks the stored account type as EMAIL for every result, and serves as the base that the login
 * and token handlers call first through super.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.ApiResultHandler;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;

/**
 *
 * 保存账户类型
 * <br></br>
 */
public class EmailAccountTypeCallback extends ApiResultHandler {

    @Override
    protected boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        NEConfig.setAccountType(LoginOptions.AccountType.EMAIL);
        return false;
    }
}
