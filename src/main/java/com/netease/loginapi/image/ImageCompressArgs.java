/*
 * Immutable pair of compress mode and bitmap config that BitmapUtils reads when sizing and
 * decoding; clone returns a field-for-field copy.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 图片解码参数
 */
public class ImageCompressArgs implements Cloneable {

    /**
     * Each mode carries the long-side bound that BitmapUtils uses to choose the sample size.
     */
    public enum CompressMode {
        /** 中等图标：解码后的长边不小于此值的最小采样 */
        ICON_MIDDLE(256);

        private final int maxSide;

        CompressMode(int maxSide) {
            this.maxSide = maxSide;
        }

        public int getMaxSide() {
            return maxSide;
        }
    }

    private CompressMode mode;
    private Bitmap.Config config;

    public ImageCompressArgs(CompressMode mode, Bitmap.Config config) {
        this.mode = mode;
        this.config = config;
    }

    public CompressMode getMode() {
        return mode;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy via Object.clone; both fields hold enum values, so the copy shares nothing
        // mutable.
        return super.clone();
    }
}
