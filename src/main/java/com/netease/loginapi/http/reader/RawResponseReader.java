/*
 * Reader that returns the response body decoded as UTF-8 text and ignores the builder, for callers
 * that parse the string themselves.
 */
package com.netease.loginapi.http.reader;

import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.urs.android.http.HttpResponse;

/**
 * 以字符串读取响应
 */
public class RawResponseReader implements ResponseReader {

    @Override
    public Object read(URSHttp.HttpCommsBuilder builder, HttpResponse response) throws Exception {
        return response.getResponseAsString("utf-8");
    }
}
