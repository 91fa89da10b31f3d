/*
 * Reports a failure to set up SSL; the message is the cause's string form, and the cause is kept.
 */
package com.netease.urs.android.http;

/**
 * 建立SSL上下文失败
 */
public class HttpSslException extends HttpRuntimeException {

    private static final long serialVersionUID = 4607395226236394511L;

    public HttpSslException(Throwable cause) {
        super(String.valueOf(cause));
        initCause(cause);
    }
}
