/*
 * Turns any Collection-typed field into repeated name[] form entries, one per item in iteration
 * order.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.FieldHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/**集合属性处理器*/
public class CollectionFieldHandler implements FieldHandler {

	@Override
	public boolean supports(Field field, Class<?> type) {
		// Matches List, Set and any other Collection subtype by assignability, not by exact class.
		return Collection.class.isAssignableFrom(type);
	}

	@Override
	public void serialize(Field field, String name, Object value,
			List<NameValuePair> val) {
		// A null collection emits one name[] entry with an empty value; an empty collection emits
		// none.
		if (value == null)
		{
			val.add(ParameterSerializer.getNameValueCreator().create(name+ "[]", ""));
		} else
		{
			for (Object item : (Collection<?>) value) 
			{
				val.add(ParameterSerializer.getNameValueCreator().create(name+ "[]", item.toString()));
			}
		}
	}

}
