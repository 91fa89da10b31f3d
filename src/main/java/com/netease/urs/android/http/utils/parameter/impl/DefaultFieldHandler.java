/*
 * Fallback handler that emits exactly one name/value entry per field, using the value's toString.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.List;

public class DefaultFieldHandler implements FieldHandler{

	@Override
	public boolean supports(Field field, Class<?> type) {
		// Accepts every field and type unconditionally.
		return true;
	}

	@Override
	public void serialize(Field field, String name, Object value,
			List<NameValuePair> val) {
		// Null becomes an empty string, e.g. a null field named code yields code with an empty
		// value.
		val.add(ParameterSerializer.getNameValueCreator().create(name, value==null?"":value.toString()));
	}

}
