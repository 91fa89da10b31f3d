/*
 * Loader contract: fetch reads one image for a task input, and stop ends loading.
 */
package com.netease.loginapi.image;

/**
 * 图片读取
 */
public interface ImageLoader {
    /**
     * 内存中读取的上限（字节）
     */
    int MAX_IN_MEM_SIZE = 3 * 1024 * 1024;

    ImageResult fetch(TaskInput input) throws ImageException;

    void stop();
}
