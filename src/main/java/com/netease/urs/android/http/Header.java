/*
 * Holds one header field as a string name and value.
 */
package com.netease.urs.android.http;

/**
 * http头部字段
 */
public interface Header {

    String getName();

    String getValue();
}
