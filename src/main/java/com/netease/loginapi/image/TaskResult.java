/*
 * Mutable record of one image task's outcome, with public fields filled in as the task progresses;
 * the image id is copied from the task input at construction.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

/**
 * 一次图片读取任务的结果
 */
public class TaskResult {
    public TaskInput taskInput;
    public Bitmap bitmap;
    public String imageId;
    /** 读取来源：1网络，2本地文件，3内存缓存 */
    public int src;
    public BitmapMemoryCache<String> bitmapMemCache;
    /** 图片的本地文件 */
    public String localPath;
    /** 失败原因 */
    public ImageException e;
    /** {@link ImageReader.Callable}的返回值 */
    public Object callableResult;

    public TaskResult(TaskInput taskInput) {
        this(taskInput, null);
    }

    public TaskResult(TaskInput taskInput, Bitmap bitmap) {
        this.taskInput = taskInput;
        this.bitmap = bitmap;
        // taskInput must not be null, because its image id is read here.
        this.imageId = taskInput.getImageId();
    }
}
