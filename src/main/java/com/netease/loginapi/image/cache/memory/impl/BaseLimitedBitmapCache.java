/*
 * LRU bitmap cache bounded by total bitmap bytes. size tracks the bytes of all stored bitmaps;
 * each put adjusts it and then drops entries from the least recently used end until the total
 * fits.
 */
package com.netease.loginapi.image.cache.memory.impl;

import android.graphics.Bitmap;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按图片占用内存限制大小的缓存，超出上限时移除最久未使用的图片
 */
public class BaseLimitedBitmapCache<K> implements BitmapMemoryCache<K> {
    /**
     * The third argument, true, orders entries by access, so get also moves a key to the newest
     * end.
     */
    private final LinkedHashMap<K, Bitmap> map = new LinkedHashMap<K, Bitmap>(16, 0.75f, true);
    private final int limit;
    private int size;

    /**
     * @param limit 上限（字节）
     */
    public BaseLimitedBitmapCache(int limit) {
        this.limit = limit;
    }

    /**
     * @return 图片占用的内存（字节）
     */
    public static int bitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public synchronized Bitmap get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized boolean contains(K key) {
        return map.containsKey(key);
    }

    @Override
    public synchronized void put(K key, Bitmap bitmap) {
        // Adds the new bitmap's bytes and subtracts those of any value it replaced; a null bitmap
        // counts as 0.
        size += bitmapSize(bitmap) - bitmapSize(map.put(key, bitmap));
        Iterator<Map.Entry<K, Bitmap>> it = map.entrySet().iterator();
        // Eviction starts from the eldest entry and can remove the new one too. With limit 100, a
        // 60-byte entry and then a 50-byte put gives 110, so the 60 is dropped to leave 50. A
        // single 120-byte put then empties the map.
        while (size > limit && it.hasNext()) {
            size -= bitmapSize(it.next().getValue());
            it.remove();
        }
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }
}
