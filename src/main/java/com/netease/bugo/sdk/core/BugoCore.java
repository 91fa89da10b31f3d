package com.netease.bugo.sdk.core;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;

/**
 * BugoApi's calls as Lua events. Login and auth callbacks are kept with the Game, a call's
 * callback as a pending object whose id goes to Lua; the script answers through Game.
 */
public class BugoCore {
    public static final String EVENT_LOGIN = "sdk_login";
    public static final String EVENT_AUTH = "sdk_auth";
    public static final String EVENT_SHOW = "sdk_show";
    public static final String EVENT_MARKET = "sdk_market";
    public static final String EVENT_CALL = "sdk_call";

    public static void init(BugoConfig config, BugoEventHandler handler) {
        // BugoSDK first: BugoManager's services read its context when they are made
        BugoSDK.getInstance().init(config);
        BugoManager.getInstance().init(config, handler);
    }

    /** Held until init is done (BugoManager replays it then); the argument tells Lua whether it was held. */
    public static void login(BugoCallback callback) {
        BugoManager.getInstance().getGame().setLoginCallback(callback);
        BugoManager.getInstance().dispatchEvent(EVENT_LOGIN, new Object[]{false});
    }

    public static void auth(int platform, BugoCallback callback) {
        BugoManager.getInstance().getGame().setAuthCallback(callback);
        BugoManager.getInstance().dispatchEvent(EVENT_AUTH, new Object[]{platform});
    }

    public static void show() {
        BugoManager.getInstance().dispatchEvent(EVENT_SHOW, null);
    }

    public static void showMarket() {
        BugoManager.getInstance().dispatchEvent(EVENT_MARKET, null);
    }

    public static void call(String method, String param, BugoCallback callback) {
        String callbackId = callback == null ? null : BugoManager.getInstance().registerObject(callback);
        BugoManager.getInstance().dispatchEvent(EVENT_CALL, new Object[]{method, param, callbackId});
    }
}
