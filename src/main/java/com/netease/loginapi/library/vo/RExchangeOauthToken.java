/*
 * Exchange response that wraps the inherited username and token into an OauthToken.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.OauthToken;

/**
 * 兑换oauth token的响应
 */
public class RExchangeOauthToken extends RUser {

    public OauthToken getOauthToken() {
        return new OauthToken(username, token);
    }
}
