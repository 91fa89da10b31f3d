/*
 * Class-level annotation holding one int log level, retained at runtime so it can be read
 * reflectively.
 */
package com.netease.loginapi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的{@link com.netease.loginapi.util.Trace}日志级别（android.util.Log的级别）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Logout {
    int value();
}
