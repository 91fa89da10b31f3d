/*
 * Token update response; getNewToken returns null when id is empty, meaning no update, and
 * otherwise returns all three values in a NewToken.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.library.URSTextResponse;

/**
 * 更新token的响应：{"id":..,"key":..,"token":..}，无需更新时没有id
 */
public class RUpdateToken extends URSTextResponse {
    private String id;
    private String key;
    private String token;

    /** @return 新的id、key、token；无需更新时为null */
    public NewToken getNewToken() {
        return TextUtils.isEmpty(id) ? null : new NewToken(id, key, token);
    }
}
