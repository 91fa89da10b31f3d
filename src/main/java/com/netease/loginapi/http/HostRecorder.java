/*
 * Keeps the host passed by the last record call in a volatile static, so any thread sees the
 * latest write.
 */
package com.netease.loginapi.http;

/**
 * 记录最近一次请求成功的host
 */
public class HostRecorder {
    private static volatile String sLastHost;

    public static void record(String host) {
        sLastHost = host;
    }
}
