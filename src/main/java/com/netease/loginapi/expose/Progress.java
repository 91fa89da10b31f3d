package com.netease.loginapi.expose;

/**
 * 请求进度
 */
public interface Progress {
    /** 请求开始 */
    void onProgress();

    /** 请求结束 */
    void onDone(boolean success);
}
