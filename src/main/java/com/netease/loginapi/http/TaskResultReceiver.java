/*
 * Lets request parameters take in the value a pretask produced under its key.
 */
package com.netease.loginapi.http;

/**
 * 接收{@link Pretask}结果的请求参数
 */
public interface TaskResultReceiver {
    void applyTaskResult(String key, Object result);
}
