/*
 * Builds a POST request whose body is whatever HttpEntity was set, and null until setHttpEntity is
 * called. Its connection is the one the parent class opens from the config, switched to output
 * mode before it is returned.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * POST请求，请求体由{@link HttpEntity}给出
 */
public class HttpPost extends HttpRequest {

    private HttpEntity entity;

    public HttpPost(String urlString) throws MalformedURLException {
        super(urlString);
    }

    public void setHttpEntity(HttpEntity entity) {
        this.entity = entity;
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public HttpURLConnection getHttpConnection(HttpConfig config) throws IOException {
        HttpURLConnection conn = super.getHttpConnection(config);
        // the request body is written to the connection's output stream
        conn.setDoOutput(true);
        return conn;
    }
}
