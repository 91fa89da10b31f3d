/*
 * Receives the outcome of a login step, with an Object[] payload for each case.
 */
package com.netease.bugo.sdk.auth;

/**
 * 登录授权结果
 */
public interface ResultCallback {
    void onSuccess(Object[] data);

    void onError(Object[] data);

    void onCancel(Object[] data);
}
