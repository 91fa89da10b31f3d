/*
 * Init response holding the id and key parsed from JSON; vertify returns false when either is null
 * or empty.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.library.URSTextResponse;

/**
 * 初始化响应：{"id":..,"key":..}，都不能为空
 */
public class RSdkInit extends URSTextResponse implements Verifiable {
    private String id;
    private String key;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean vertify() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
    }
}
