/*
 * Builds a URSMailAccount from the inherited fields and drops the token when masked is true.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.URSMailAccount;

/**
 * 邮箱用户响应
 */
public class RRegisterMailUser extends RUser {

    /** @param masked true时不带token */
    public Object getExposedData(boolean masked) {
        return new URSMailAccount(username, ssn, masked ? null : token);
    }
}
