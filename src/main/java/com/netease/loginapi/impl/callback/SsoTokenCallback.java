/*
 * After the base class sets the EMAIL account type, stores the SSO token's username and token in
 * NEConfig.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.SSOToken;
import com.netease.loginapi.library.vo.RExchangeToken;

/**
 * 保存sso token
 * <br></br>
 */
public class SsoTokenCallback extends EmailAccountTypeCallback {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        super.handleResult(result, builder, from, tag);
        // The cast is unchecked: the result must be an RExchangeToken, because this handler does
        // not test with instanceof as its sibling handlers do.
        SSOToken token = ((RExchangeToken) result).getSSOToken();
        NEConfig.setUserName(token.getUsername());
        NEConfig.setToken(token.getToken());
        return false;

    }


}
