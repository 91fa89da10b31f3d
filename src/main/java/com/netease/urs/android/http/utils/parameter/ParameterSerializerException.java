/*
 * An unchecked exception that carries a parameter serialization failure as its cause.
 */
package com.netease.urs.android.http.utils.parameter;

/**
 * 参数序列化失败
 */
public class ParameterSerializerException extends RuntimeException {

	private static final long serialVersionUID = 2398746502938475611L;

	public ParameterSerializerException(Exception cause) {
		super(cause);
	}
}
