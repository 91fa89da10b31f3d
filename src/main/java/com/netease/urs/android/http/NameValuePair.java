/*
 * A name with a string value, used as one form or query parameter.
 */
package com.netease.urs.android.http;

/**
 * 名值对，用于表单与查询参数
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
