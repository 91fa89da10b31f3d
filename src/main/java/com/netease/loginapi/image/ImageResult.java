/*
 * Result of one load, pairing the local file path with the decoded bitmap; both fields are final
 * and set at construction.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 图片读取结果
 */
public class ImageResult {
    private final String path;
    private final Bitmap image;

    /**
     * @param path 图片所在的本地文件
     * @param image 解码后的图片
     */
    public ImageResult(String path, Bitmap image) {
        this.path = path;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getImage() {
        return image;
    }
}
