package com.netease.urs.android.http.utils.parameter.library;

/**此转换器会将所有标识useConverter的字段都经过其转换*/
public interface ValueConverter {
	/**将任意传入的对象转换为String类型的值
	 * @param obj 被转换对象永远不会为null
	 * @return 转换后的String值*/
	String convert(Object obj);
}
