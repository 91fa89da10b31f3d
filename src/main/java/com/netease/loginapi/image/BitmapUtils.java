/*
 * Decodes images in two passes: a bounds-only decode reads the size, prepare picks a power-of-two
 * sample size from the compress mode, and a second decode builds the bitmap. Both overloads share
 * prepare, which also rejects input whose size could not be read.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按{@link ImageCompressArgs}解码图片
 */
public class BitmapUtils {

    /**
     * @return 解码后的图片，数据不是图片时为null
     */
    public static Bitmap compress(byte[] data, ImageCompressArgs args) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated; data must not be null, since data.length is read.
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (!prepare(opts, args)) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * @return 解码后的图片，文件不是图片时为null
     */
    public static Bitmap compress(String path, ImageCompressArgs args) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (!prepare(opts, args)) {
            return null;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 由图片尺寸算出采样率：采样后长边不小于模式的长边
     */
    private static boolean prepare(BitmapFactory.Options opts, ImageCompressArgs args) {
        // Non-positive dimensions mean the bounds pass could not read an image, which callers see
        // as a null bitmap.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return false;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        if (args != null) {
            opts.inPreferredConfig = args.getConfig();
            if (args.getMode() != null) {
                int side = Math.max(opts.outWidth, opts.outHeight);
                // Doubles only while halving once more still keeps the long side at or above
                // maxSide; for 1000x800 with maxSide 256, 1000/2=500 passes and 1000/4=250 fails,
                // so inSampleSize is 2.
                while (side / (opts.inSampleSize * 2) >= args.getMode().getMaxSide()) {
                    opts.inSampleSize *= 2;
                }
            }
        }
        return true;
    }
}
