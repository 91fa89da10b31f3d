/*
 * Exchange response that exposes the inherited username and token as an SSOToken.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.SSOToken;

/**
 * 兑换sso token的响应
 */
public class RExchangeToken extends RUser {

    public SSOToken getSSOToken() {
        return new SSOToken(username, token);
    }
}
