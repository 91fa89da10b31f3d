/*
 * Holds a string body as bytes encoded once at construction. It writes them out either as they are
 * or through a StreamTransformer set with enableCompress.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.StreamTransformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 字符串请求体，可经{@link StreamTransformer}压缩后写出
 */
public class StringEntity implements HttpEntity {

    private final byte[] content;
    private StreamTransformer compress;

    public StringEntity(String content, String charset) {
        // An unknown charset name makes Charset.forName throw here, and null content throws
        // NullPointerException.
        this.content = content.getBytes(Charset.forName(charset));
    }

    /** 写出时以此方式压缩请求体 */
    public StringEntity enableCompress(StreamTransformer compress) {
        this.compress = compress;
        return this;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(content);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (compress != null) {
            // The transformer reads a fresh stream over the same bytes, so writeTo can be called
            // more than once.
            compress.transfer(getContent(), out);
        } else {
            out.write(content);
        }
        out.flush();
    }
}
