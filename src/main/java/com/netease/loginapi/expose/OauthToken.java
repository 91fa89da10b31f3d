/*
 * Pairs a username and token with an optional third-party token object. Only the object can be set
 * after construction.
 */
package com.netease.loginapi.expose;

/**
 * oauth token
 */
public class OauthToken {
    private String username;
    private String token;
    private Object oauthTokenObject;

    public OauthToken(String username, String token) {
        this.username = username;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    /** @param oauthTokenObject 第三方的oauth token对象 */
    public void setOauthTokenObject(Object oauthTokenObject) {
        this.oauthTokenObject = oauthTokenObject;
    }
}
