/*
 * Mobile account response turned into a UrsUser holding username, ssn and token.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.UrsUser;

/**
 * 手机账号响应
 */
public class RMobileAccountWrap extends RUser {

    public UrsUser getMobileAccount() {
        return new UrsUser(username, ssn, token);
    }
}
