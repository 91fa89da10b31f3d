/*
 * Mail account variant of URSAccount; it adds no state and passes all three values straight to the
 * parent constructor.
 */
package com.netease.loginapi.expose.vo;

/**
 * URS邮箱账号
 */
public class URSMailAccount extends URSAccount {

    public URSMailAccount(String username, String ssn, String token) {
        super(username, ssn, token);
    }
}
