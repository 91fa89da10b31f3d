/*
 * Keeps a message's headers in insertion order, duplicates allowed; getAllHeaders hands out the
 * live list, so changes to it change the message.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有头部字段的http消息
 */
public abstract class AbstractHttpMessage {

    private final List<Header> headers = new ArrayList<Header>();

    public void addHeader(Header header) {
        headers.add(header);
    }

    public List<Header> getAllHeaders() {
        return headers;
    }
}
