/*
 * Loads an image from a local file path: a null, missing, unreadable or non-file path returns
 * null, while a readable file that does not decode as an image throws ImageException.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;

import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.TaskInput;

import java.io.File;

/**
 * 读取本地图片文件（TaskInput.uri为文件路径）
 */
public class LocalImageLoader {

    /**
     * @return 文件不存在时为null
     * @throws ImageException 文件不是图片
     */
    public ImageResult fetch(TaskInput input) throws ImageException {
        if (input.uri == null) {
            return null;
        }
        File file = new File(input.uri);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        // The absolute path feeds the decoder and also goes into the result, and the task's
        // compress args control the sample size.
        Bitmap bitmap = BitmapUtils.compress(file.getAbsolutePath(), input.getCompressArgs());
        if (bitmap == null) {
            throw new ImageException("不是图片文件:" + input.uri);
        }
        return new ImageResult(file.getAbsolutePath(), bitmap);
    }
}
