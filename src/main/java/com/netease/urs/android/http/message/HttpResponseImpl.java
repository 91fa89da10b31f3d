/*
 * Wraps an opened HttpURLConnection as an answer. The constructor reads the status code, reason
 * phrase and every keyed header, which makes the connection carry out the request. The body stream
 * is opened on first use and kept, so later calls return the same stream. close closes that
 * stream, or disconnects when no body was opened or closing the stream failed.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.protocol.StatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于{@link HttpURLConnection}的http响应：状态行与头部在构造时读取，响应体在读取时打开
 */
public class HttpResponseImpl extends AbstractHttpMessage implements HttpResponse {

    private final HttpURLConnection conn;
    private final StatusLine statusLine;
    private InputStream entity;

    public HttpResponseImpl(HttpURLConnection conn) throws IOException {
        this.conn = conn;
        this.statusLine = new StatusLine(conn.getResponseCode(), conn.getResponseMessage());
        // by index, in the order the server sent them (the status line has no key)
        for (int i = 0; conn.getHeaderField(i) != null; i++) {
            if (conn.getHeaderFieldKey(i) != null) {
                addHeader(conn.getHeaderFieldKey(i), conn.getHeaderField(i));
            }
        }
    }

    @Override
    public StatusLine getStatusLine() {
        return statusLine;
    }

    @Override
    public Header getFirstHeader(String name) {
        // Matching is case-insensitive, and the first header in server order wins.
        List<Header> headers = getHeaders(name);
        return headers.isEmpty() ? null : headers.get(0);
    }

    @Override
    public List<Header> getHeaders(String name) {
        List<Header> result = new ArrayList<Header>();
        for (Header h : getAllHeaders()) {
            if (h.getName().equalsIgnoreCase(name)) {
                result.add(h);
            }
        }
        return result;
    }

    @Override
    public void addHeader(String name, String value) {
        addHeader(new BasicHttpHeader(name, value));
    }

    @Override
    public InputStream getEntity() throws IOException {
        if (entity == null) {
            // Codes 400 and up read the error stream, which is null when the server sent no body;
            // lower codes read the input stream.
            entity = statusLine.getStatusCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        }
        return entity;
    }

    @Override
    public String getResponseAsString(String charset) throws IOException {
        InputStream in = getEntity();
        // A missing body gives null rather than an empty string.
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // All bytes are decoded at once, so a multi-byte character split across two 4 KB reads
        // stays intact; the stream is left open here.
        return out.toString(charset);
    }

    @Override
    public void close() {
        if (entity == null) {
            conn.disconnect();
            return;
        }
        try {
            entity.close();
        } catch (IOException e) {
            conn.disconnect();
        }
    }
}
