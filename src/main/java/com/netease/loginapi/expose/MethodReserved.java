package com.netease.loginapi.expose;

/**
 * 标记：实现类的公开方法名在混淆时保留
 */
public interface MethodReserved {
}
