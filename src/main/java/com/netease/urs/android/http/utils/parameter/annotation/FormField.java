package com.netease.urs.android.http.utils.parameter.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is required because getAnnotation reads it reflectively; otherwise the names
 * and useConverter would be ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
/**
 * 标识一个field域为序列化域，Serializer会默认序列所有非以下的field；<br>
 * 1 静态属性<br>
 * 2 transient属性 <br>
 * 3 标识@Exclude的域
 * @see Exclude
 * @see FieldHandler
 */
public @interface FormField {
	/**序列化的字段名称*/
	String name() default "";
	
	/**备用字段名，如果{@link #name()}无效，则使用此字段名*/
	String alternateName() default "";
	
	/**是否使用{@link ValueConverter}转换此域的值*/
	boolean useConverter() default false;
}
