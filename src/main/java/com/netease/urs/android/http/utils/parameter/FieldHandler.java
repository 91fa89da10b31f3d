/*
 * Per-type field serializer contract: supports tests a field's type; serialize appends that
 * field's name-value pairs to the caller's list.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Field;
import java.util.List;

public interface FieldHandler{
	/**
	 * 返回是否支持此类型field域
	 * */
	public boolean supports(Field field,Class<?> type);

	/**
	 * 序列化field域
	 * */
	public void serialize(Field field,String name,Object value,List<NameValuePair> val);
}
