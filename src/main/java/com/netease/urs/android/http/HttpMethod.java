/*
 * Lists the two request methods, each carrying its method string.
 */
package com.netease.urs.android.http;

/**
 * http请求方法
 */
public enum HttpMethod {
    GET("GET"), POST("POST");

    public final String name;

    HttpMethod(String name) {
        this.name = name;
    }
}
