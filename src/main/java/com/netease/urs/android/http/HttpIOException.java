/*
 * IOException subtype for HTTP setup errors such as a missing or invalid URL, with message and
 * cause constructors.
 */
package com.netease.urs.android.http;

import java.io.IOException;

/**
 * 专门的ioException，当然，他不是{@link SocketException}
 *
 */
public class HttpIOException extends IOException {

    private static final long serialVersionUID = -1262541762434225729L;

    public HttpIOException(String message) {
        super(message);
    }

    public HttpIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public HttpIOException(Throwable cause) {
        super(cause);
    }

}
