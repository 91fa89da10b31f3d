/*
 * A sample object whose fields each show one serialization rule. It also acts as its own field
 * formatter and its own null-value policy.
 */
package com.netease.urs.android.http.utils.parameter.test;

import com.netease.urs.android.http.utils.parameter.FieldFormatter;
import com.netease.urs.android.http.utils.parameter.annotation.Exclude;
import com.netease.urs.android.http.utils.parameter.annotation.FormField;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 示例参数：展示{@link com.netease.urs.android.http.utils.parameter.ParameterSerializer}的各条规则
 */
class SampleParameter implements Parameterizable, FieldFormatter {

	/** 以@FormField的name作为字段名 */
	@FormField(name = "user_name")
	String userName = "alice";

	/** name为空时用alternateName */
	@FormField(alternateName = "pwd")
	String password = "123456";

	/** 由{@link #work}格式化 */
	Date created = new Date(0L);

	/** 值为null：addNullValue()为true时以空串序列化 */
	String nickname;

	/** 数组与集合：每个元素一项，字段名加[] */
	int[] scores = { 90, 85 };
	List<String> tags = Arrays.asList("farm", "game");

	/** 经ValueConverter转换（为null时为空串） */
	@FormField(name = "profile", useConverter = true)
	Object profile;

	/** 不序列化 */
	@Exclude
	String token = "secret";

	/** transient域不序列化 */
	transient boolean addNullValue = true;

	@Override
	public boolean addNullValue() {
		// The policy comes from a transient field, so it is set on the object without being sent.
		return addNullValue;
	}

	@Override
	public String work(Field field, String name, Object value) {
		// Only Date values get custom text; every other value gives null.
		if (value instanceof Date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// GMT keeps the text the same in any device time zone: created, at 0 ms, always gives
			// 1970-01-01.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			return format.format((Date) value);
		}
		return null;
	}
}
