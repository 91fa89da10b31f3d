/*
 * SMS login response converted into a UrsUser from username, ssn and token.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.UrsUser;

/**
 * 短信免密登录响应
 */
public class RSmsFreeLogin extends RUser {

    public UrsUser getAccount() {
        return new UrsUser(username, ssn, token);
    }
}
