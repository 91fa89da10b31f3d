/*
 * Receives SDK events as a numeric code plus a string result; it is registered through
 * BugoApi.init.
 */
package com.netease.bugo.sdk.open;

public interface BugoEventHandler {

    void onEvent(int code, String result);

}
