/*
 * Keyed bitmap cache; contains separates a stored null from an absent key, while get returns null
 * for both.
 */
package com.netease.loginapi.image.cache.memory;

import android.graphics.Bitmap;

/**
 * 图片内存缓存；可存null，表示该图片读取失败过
 */
public interface BitmapMemoryCache<K> {
    Bitmap get(K key);

    boolean contains(K key);

    void put(K key, Bitmap bitmap);

    void clear();
}
