/*
 * Image load failure tagged with a severity. from converts any exception, returning an
 * ImageException unchanged and wrapping any other exception at NORMAL level.
 */
package com.netease.loginapi.image;

/**
 * 图片读取异常
 */
public class ImageException extends Exception {

    public enum SeriousLevel {
        /** 仅本次任务失败 */
        NORMAL,
        /** 其他任务也无法进行，停止所有任务 */
        SERIOUS
    }

    private final SeriousLevel level;

    public ImageException(String message) {
        this(SeriousLevel.NORMAL, message);
    }

    public ImageException(SeriousLevel level, String message) {
        super(message);
        this.level = level;
    }

    public static ImageException from(Exception e) {
        if (e instanceof ImageException) {
            return (ImageException) e;
        }
        // The message falls back to toString when the cause has none, so it is never null, and the
        // original exception is kept as the cause.
        ImageException ie = new ImageException(SeriousLevel.NORMAL,
                e.getMessage() == null ? e.toString() : e.getMessage());
        ie.initCause(e);
        return ie;
    }

    public SeriousLevel getSeriousLevel() {
        return level;
    }
}
