package com.netease.urs.android.http.utils.parameter;

import java.lang.reflect.Field;

/**
 * 参数对象实现此接口可自行格式化某个域的值
 */
public interface FieldFormatter {
	/**
	 * @return 格式化后的值；返回null则按默认规则序列化此域
	 */
	String work(Field field, String name, Object value);
}
