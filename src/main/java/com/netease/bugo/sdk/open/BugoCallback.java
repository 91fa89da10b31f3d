/*
 * Receives one string result from an SDK operation such as login or auth.
 */
package com.netease.bugo.sdk.open;

public interface BugoCallback {

    void onGetMessage(String message);
}
