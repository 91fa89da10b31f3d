/*
 * Pairs a username with its single sign-on token; both values are fixed at construction and
 * exposed only through getters.
 */
package com.netease.loginapi.expose.vo;

/**
 * sso token
 */
public class SSOToken {
    private String username;
    private String token;

    public SSOToken(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
