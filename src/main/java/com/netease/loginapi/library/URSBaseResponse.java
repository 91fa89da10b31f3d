/*
 * Response base that carries the HTTP headers. transient keeps them out of serialization, and
 * getFirstHeader returns the first header whose name matches ignoring case, or null when no
 * headers were set.
 */
package com.netease.loginapi.library;

import com.netease.urs.android.http.Header;

import java.util.List;

/**
 * URS响应：带有http响应头
 */
public class URSBaseResponse {
    private transient List<Header> responseHeaders;

    public void setResponseHeaders(List<Header> headers) {
        this.responseHeaders = headers;
    }

    /** @return 名称（不区分大小写）匹配的第一个响应头，没有则为null */
    public Header getFirstHeader(String name) {
        if (responseHeaders != null) {
            for (Header h : responseHeaders) {
                if (h.getName() != null && h.getName().equalsIgnoreCase(name)) {
                    return h;
                }
            }
        }
        return null;
    }
}
