/*
 * A request body that can be read as a stream or written whole to an output stream.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * http请求体
 */
public interface HttpEntity {

    InputStream getContent() throws IOException;

    void writeTo(OutputStream out) throws IOException;
}
