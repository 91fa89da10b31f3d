package com.netease.loginapi.http;

/**
 * 异步请求之前在后台执行的任务；结果交给实现{@link TaskResultReceiver}的请求参数
 */
public interface Pretask {
    /** @return 结果的名称 */
    String getKey();

    /**
     * The returned value is handed on under getKey().
     */
    Object execute() throws Exception;
}
