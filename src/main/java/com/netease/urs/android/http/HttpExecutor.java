/*
 * Runs one HttpRequest per execute call. It copies the config's and the executor's headers onto
 * the request, lets the request open and configure its HttpURLConnection, writes the body for
 * POST, and wraps the connection as the response. The same HttpConfig is passed to every request.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.HttpResponseImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责发送http请求与接收http响应
 *
 */
public class HttpExecutor {

    private List<Header> extraHeaders;
    private HttpConfig config;

    public HttpExecutor(HttpConfig config) {
        super();
        // A null config is replaced by defaults. setConfig can still set null, and both execute
        // and getHttpConnection allow for that.
        this.config = config == null ? new HttpConfig() : config;
    }

    public HttpExecutor() {
        this(null);
    }

    /**
     * 执行http请求，并接收http响应
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        if (config != null && config.getExtraHeaders() != null) {
            request.addHeaders(config.getExtraHeaders());
        }
        // Config headers go on first, then this executor's own. A null list is skipped.
        request.addHeaders(extraHeaders);
        HttpURLConnection conn = request.getHttpConnection(config);
        try {
            if (request.getMethod() == HttpMethod.POST) {
                OutputStream out = conn.getOutputStream();
                try {
                    request.flush(out);
                } finally {
                    out.close();
                }
            }
            return new HttpResponseImpl(conn);
        } catch (IOException e) {
            // On an I/O failure the connection is closed before rethrowing. On success it stays
            // open so the response can read from it.
            conn.disconnect();
            throw e;
        }
    }

    /**
     * 增加额外的请求头参数
     */
    public HttpExecutor addExtraHeaders(List<Header> headers) {
        if (headers != null) {
            if (this.extraHeaders == null) {
                this.extraHeaders = new ArrayList<>(10);
            }
            this.extraHeaders.addAll(headers);
        }
        return this;
    }

    public void close() {
    }

    public HttpConfig getConfig() {
        return config;
    }

    public void setConfig(HttpConfig config) {
        this.config = config;
    }
}
