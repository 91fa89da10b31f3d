/*
 * Static entry points for host apps, each forwarding straight to BugoCore except setDebug, which
 * registers the debug callback with BugoManager. Nothing is stored here, so any call order rules
 * are BugoCore's.
 */
package com.netease.bugo.sdk.open;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoCore;

public class BugoApi {

    public static void init(BugoConfig config, BugoEventHandler handler) {
        BugoCore.init(config, handler);
    }

    public static void setDebug(BugoDebugCallback debug) {
        BugoManager.setDebugCallback(debug);
    }

    public static void login(BugoCallback callback) {
        BugoCore.login(callback);
    }

    public static void auth(int platform, BugoCallback callback) {
        BugoCore.auth(platform, callback);
    }

    public static void show() {
        BugoCore.show();
    }

    public static void showMarket() {
        BugoCore.showMarket();
    }

    public static void call(String method, String param, BugoCallback callback) {
        BugoCore.call(method, param, callback);
    }

    /**
     * Goes through the generic call path with the method name "_rate" and no parameter or
     * callback.
     */
    public static void rate() {
        BugoCore.call("_rate", null, null);
    }

}
