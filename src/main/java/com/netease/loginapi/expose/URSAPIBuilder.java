/*
 * Fluent holder for per-call options, a Progress and a minimum request duration. Each setter
 * returns this, so calls can be chained.
 */
package com.netease.loginapi.expose;

/**
 * URS接口的执行参数
 */
public class URSAPIBuilder {
    private Progress progress;
    /**
     * Defaults to 0 until set.
     */
    private int minInterval;

    public Progress getProgress() {
        return progress;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public int getMinInterval() {
        return minInterval;
    }

    /** @param minInterval 请求的最短耗时（毫秒） */
    public URSAPIBuilder setMinInterval(int minInterval) {
        this.minInterval = minInterval;
        return this;
    }
}
