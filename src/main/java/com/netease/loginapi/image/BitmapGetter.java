/*
 * Gives callers the Bitmap behind an object that is not itself a Bitmap.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 可提供Bitmap的对象（例如自定义Drawable）
 */
public interface BitmapGetter {
    Bitmap getBitmap();
}
