/*
 * Listener methods for the stages of one image load: start, progress, success and failure.
 */
package com.netease.loginapi.image;

/**
 * 图片读取进度，在主线程回调
 */
public interface Progressable {
    void onPreLoad();

    /**
     * @param percent 0~1；长度未知时为-1
     */
    void onProgress(float percent);

    void onSuccess();

    void onFail(String reason);
}
