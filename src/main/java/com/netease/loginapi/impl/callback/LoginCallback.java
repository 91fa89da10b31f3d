/*
 * After the base class sets the EMAIL account type, stores the SSN, username and token from a
 * login result and sets the pass flag to "1".
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RLogin;

/**
 *
 * 存储账户信息
 * <br></br>
 */
public class LoginCallback extends EmailAccountTypeCallback {

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        // Runs even for non-RLogin results, so the account type is set before the type check.
        super.handleResult(result, builder, from, tag);
        if (result instanceof RLogin) {
            RLogin login = ((RLogin) result);
            NEConfig.setSSN(login.getSSN());
            NEConfig.setUserName(login.getUsername());
            NEConfig.setToken(login.getToken());
            NEConfig.setFlagPass("1");
        }
        return false;

    }

}
