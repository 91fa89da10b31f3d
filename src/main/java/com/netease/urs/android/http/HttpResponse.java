/*
 * Describes a received answer as a status line, a header list that can be searched by name or
 * added to, and a body readable as a stream or whole as a string, plus a close step.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.protocol.StatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * http响应
 */
public interface HttpResponse {

    StatusLine getStatusLine();

    Header getFirstHeader(String name);

    List<Header> getHeaders(String name);

    List<Header> getAllHeaders();

    void addHeader(String name, String value);

    /** 响应体的输入流 */
    InputStream getEntity() throws IOException;

    /** 读取整个响应体为字符串 */
    String getResponseAsString(String charset) throws IOException;

    void close();
}
