/*
 * Post-processing step applied to a loaded bitmap; it returns the bitmap to use.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 图片读取后的二次处理
 */
public interface ImageTransformer {
    Bitmap transform(Bitmap bitmap);
}
