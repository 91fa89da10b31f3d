/*
 * Builds a UrsUser from the inherited fields; when masked is true the token is left null.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.UrsUser;

/**
 * 跨应用票据兑换token的响应
 */
public class RExchangeTokenByCrossAppTicket extends RUser {

    /** @param masked true时不带token */
    public Object getExposedData(boolean masked) {
        return new UrsUser(username, ssn, masked ? null : token);
    }
}
