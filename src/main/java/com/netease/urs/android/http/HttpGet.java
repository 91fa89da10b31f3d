/*
 * An HttpRequest that reports GET as its method; a malformed URL string surfaces as
 * MalformedURLException.
 */
package com.netease.urs.android.http;

import java.net.MalformedURLException;

/**
 * GET请求
 */
public class HttpGet extends HttpRequest {

    public HttpGet(String urlString) throws MalformedURLException {
        super(urlString);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
