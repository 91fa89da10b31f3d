/*
 * Unchecked exception for HTTP errors, created with or without a message.
 */
package com.netease.urs.android.http;

/**
 *  运行期异常
 *
 */

public  class HttpRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -7288819855864183578L;

    public HttpRuntimeException(){

    }

    public HttpRuntimeException(String message) {
        super(message);
    }

}
