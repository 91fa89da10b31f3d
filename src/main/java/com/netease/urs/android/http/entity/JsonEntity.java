/*
 * A UTF-8 string body holding JSON text, given directly or taken from a ValueSource's value.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.ValueSource;

/**
 * JSON请求体（utf-8）
 */
public class JsonEntity extends StringEntity {

    public JsonEntity(String json) {
        super(json, "utf-8");
    }

    public JsonEntity(ValueSource source) {
        this(source.getValue());
    }
}
