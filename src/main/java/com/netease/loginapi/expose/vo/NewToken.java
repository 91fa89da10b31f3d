/*
 * Immutable holder for the refreshed id, key and token that arrive together from a token update;
 * each value is set once in the constructor and only read afterwards.
 */
package com.netease.loginapi.expose.vo;

/**
 * 更新后的id、key与token
 */
public class NewToken {
    private String id;
    private String key;
    private String token;

    public NewToken(String id, String key, String token) {
        this.id = id;
        this.key = key;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
