/*
 * Factory for the name-value pairs that a serialized parameter produces.
 */
package com.netease.urs.android.http.utils.parameter.library;

import com.netease.urs.android.http.NameValuePair;

/**
 * 生成序列化结果中的名值对
 */
public interface NameValueCreator {
	NameValuePair create(String name, String value);
}
