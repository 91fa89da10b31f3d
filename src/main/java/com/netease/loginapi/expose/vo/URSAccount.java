/*
 * Base account value holding username, ssn and token, each set once by the constructor; the mail
 * and logged-in subclasses reuse these fields, and the token may be null for a masked copy.
 */
package com.netease.loginapi.expose.vo;

/**
 * URS账号
 */
public class URSAccount {
    private String username;
    private String ssn;
    private String token;

    public URSAccount(String username, String ssn, String token) {
        this.username = username;
        this.ssn = ssn;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getSSN() {
        return ssn;
    }

    public String getToken() {
        return token;
    }
}
