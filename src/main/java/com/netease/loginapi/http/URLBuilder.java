/*
 * Turns a relative request path into a full URL, with a separate https form.
 */
package com.netease.loginapi.http;

/**
 * 由相对路径构造请求url
 */
public interface URLBuilder {
    String getHttpsURL(String url);

    String getURL(String url);
}
