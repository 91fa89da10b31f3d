/*
 * Maps an image ID to the path of its cached file on disk.
 */
package com.netease.loginapi.image.cache.disc;

/**
 * 由图片ID得到其本地缓存文件路径
 */
public interface LocalPathTranslator {
    String translate(String imageId);
}
