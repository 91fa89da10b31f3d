/*
 * Caches the OAuth token from an exchange result. After the base class sets the EMAIL account
 * type, it stores the username and token in NEConfig and attaches the object supplied by the
 * caller to the OauthToken.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.util.Trace;

/**
 *
 * 缓存oauth token
 * <br></br>
 */
public class OauthTokenCallback extends EmailAccountTypeCallback {

    /**
     * The object passed to the constructor, attached unchanged to each exchanged token this
     * handler receives.
     */
    private Object tokenObject;

    public OauthTokenCallback(Object tokenObject) {
        this.tokenObject = tokenObject;
    }

    @Override
    public boolean handleResult(Object result, URSAPIBuilder builder, int from, Object tag) {
        super.handleResult(result, builder, from, tag);
        if (result instanceof RExchangeOauthToken) {
            OauthToken oauthToken = ((RExchangeOauthToken) result).getOauthToken();
            NEConfig.setUserName(oauthToken.getUsername());
            NEConfig.setToken(oauthToken.getToken());
            oauthToken.setOauthTokenObject(tokenObject);
            Trace.p(this.getClass(), "Exchange oauth token success");
        }
        return false;

    }


}
