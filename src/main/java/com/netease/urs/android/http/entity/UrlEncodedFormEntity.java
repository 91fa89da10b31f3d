/*
 * Builds a form body by URL-encoding each name and value in the given charset and joining them as
 * name=value pairs separated by &.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * application/x-www-form-urlencoded 表单请求体
 */
public class UrlEncodedFormEntity extends StringEntity {

    public UrlEncodedFormEntity(List<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        super(format(params, charset), charset);
    }

    /**
     * Pairs (a, "x y") and (b, "1&2") give a=x+y&b=1%262; an empty list gives an empty body, and a
     * null name or value throws NullPointerException.
     */
    static String format(List<NameValuePair> params, String charset) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair pair : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(pair.getName(), charset));
            builder.append('=');
            builder.append(URLEncoder.encode(pair.getValue(), charset));
        }
        return builder.toString();
    }
}
