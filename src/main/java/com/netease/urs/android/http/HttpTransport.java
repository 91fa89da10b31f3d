/*
 * Describes a request that can open its own HttpURLConnection from a config, report its method and
 * URL, and be aborted.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 负责打开http连接的请求
 */
public interface HttpTransport {

    void abort();

    boolean isAborted();

    HttpMethod getMethod();

    HttpURLConnection getHttpConnection(HttpConfig config) throws IOException;

    URL getURL();
}
