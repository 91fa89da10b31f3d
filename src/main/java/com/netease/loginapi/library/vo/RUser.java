/*
 * Base for responses carrying username, ssn and token. The fields are protected so subclasses
 * build account objects from them directly, and vertify accepts only a non-empty token.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.library.URSTextResponse;

/**
 * 带用户信息的响应：{"username":..,"ssn":..,"token":..}，token不能为空
 */
public abstract class RUser extends URSTextResponse implements Verifiable {
    protected String username;
    protected String ssn;
    protected String token;

    public String getUsername() {
        return username;
    }

    public String getSSN() {
        return ssn;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean vertify() {
        return !TextUtils.isEmpty(token);
    }
}
