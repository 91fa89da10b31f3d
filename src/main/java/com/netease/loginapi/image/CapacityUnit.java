/*
 * Converts sizes between units; toKB multiplies by the unit's byte count and floor-divides by
 * 1024, so 1536 bytes gives 1.
 */
package com.netease.loginapi.image;

/**
 * 容量单位
 */
public enum CapacityUnit {
    BYTE(1L);

    private final long bytes;

    CapacityUnit(long bytes) {
        this.bytes = bytes;
    }

    public long toKB(long size) {
        return size * bytes / 1024;
    }
}
