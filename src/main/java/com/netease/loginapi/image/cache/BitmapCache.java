package com.netease.loginapi.image.cache;

/**
 * 图片缓存
 *
 * @param <K> 键
 * @param <V> 缓存的图片
 */
public interface BitmapCache<K, V> {
}
