package com.netease.loginapi.expose;

/**
 * 可校验的响应数据
 */
public interface Verifiable {
    /** @return 数据是否完整有效 */
    boolean vertify();
}
