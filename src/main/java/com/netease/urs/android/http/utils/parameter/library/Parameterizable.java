package com.netease.urs.android.http.utils.parameter.library;

/**
 * 可被{@link com.netease.urs.android.http.utils.parameter.ParameterSerializer}序列化的参数
 */
public interface Parameterizable {
	/** 值为null的域是否也序列化（值为空串） */
	boolean addNullValue();
}
