/*
 * Receives a finished image job's TaskResult for a display target that is not a View.
 */
package com.netease.loginapi.image;

/**
 * 非View的图片显示目标，由{@link ImageReader#jobFrom(Object, TaskInput)}绑定图片
 */
public interface BitmapSetter {
    void setBitmap(TaskResult result);
}
