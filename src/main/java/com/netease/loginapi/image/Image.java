/*
 * Holds the shared ImageReader and the application context used for image loading. init stores the
 * context on every call but creates the reader only once, so later calls return the same reader.
 */
package com.netease.loginapi.image;

import android.content.Context;

import com.netease.loginapi.image.cache.memory.impl.BaseLimitedBitmapCache;

/**
 * 图片模块入口：创建带内存缓存的{@link ImageReader}，保存图片读取使用的context
 */
public class Image {
    private static Context sContext;
    private static ImageReader sReader;

    /**
     * 内存缓存上限为可用内存的1/8
     *
     * @param context 保存其application context
     */
    public static synchronized ImageReader init(Context context) {
        sContext = context.getApplicationContext();
        if (sReader == null) {
            // maxMemory / 8 sets the cache limit in bytes; a 256 MB heap gives a 32 MB cache.
            sReader = new ImageReader(new BaseLimitedBitmapCache<String>(
                    (int) (Runtime.getRuntime().maxMemory() / 8)));
        }
        return sReader;
    }

    public static Context getContext() {
        return sContext;
    }
}
