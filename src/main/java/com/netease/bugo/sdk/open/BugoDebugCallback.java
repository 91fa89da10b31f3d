/*
 * Receives one string per debug notification; it is registered through BugoApi.setDebug.
 */
package com.netease.bugo.sdk.open;

public interface BugoDebugCallback {

    void onDebug(String method);
}
