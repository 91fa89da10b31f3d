/*
 * Supplies a string value on demand through one no-argument method.
 */
package com.netease.urs.android.http;

/**
 * 获取字符串值的接口
 *
 *
 */
public interface ValueSource {

    public String getValue();
}
