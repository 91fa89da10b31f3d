/*
 * Static helpers for class checks, host resolution and string-to-boolean parsing.
 */
package com.netease.loginapi.util;

import java.net.InetAddress;

/**
 * 通用工具
 */
public class Commons {

    /** @return clazz是否为parent或其子类 */
    public static boolean classInstanceOf(Class<?> clazz, Class<?> parent) {
        // null on either side gives false.
        return clazz != null && parent != null && parent.isAssignableFrom(clazz);
    }

    /** @return host解析出的ip，解析失败为null */
    public static String getHostIP(String host) {
        try {
            // May block on a DNS lookup; any failure, including an unknown host, returns null.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** "true"/"1"为true，"false"/"0"为false，其他为defValue */
    public static boolean asBool(String value, boolean defValue) {
        if (value == null) {
            return defValue;
        }
        // Trims first and ignores case for the words, so " TRUE " is true while "yes" falls back
        // to defValue.
        value = value.trim();
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defValue;
    }
}
