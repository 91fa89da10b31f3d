/*
 * Turns array fields into repeated name[] form entries, one per element.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

public class ArrayFieldHandler implements FieldHandler{

	@Override
	public boolean supports(Field field, Class<?> type) {
		return type.isArray();
	}

	/**
	 * @param field 此域的反射对象
	 * @param name 此域的名字（form表单字段名）
	 * @param value 此域的值
	 * @param val 序列化列表
	 * */
	@Override
	public void serialize(Field field, String name, Object value,
			List<NameValuePair> val) {
		// A null array still emits a single name[] entry with an empty value.
		if (value == null)
		{
			val.add(ParameterSerializer.getNameValueCreator().create(name+ "[]", ""));
		} else
		{
			// Reflective Array access also handles primitive arrays; e.g. ids = {1,2} gives
			// ids[]=1 and ids[]=2, while an empty array adds nothing.
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++)
			{
				val.add(ParameterSerializer.getNameValueCreator().create(name+ "[]", Array.get(value, i).toString()));
			}
		}
	}

}
