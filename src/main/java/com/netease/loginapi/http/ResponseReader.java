/*
 * Turns an HTTP response into the result object for a request, given the builder that issued it.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpResponse;

/**
 * 读取http响应
 */
public interface ResponseReader {
    Object read(URSHttp.HttpCommsBuilder builder, HttpResponse response) throws Exception;
}
