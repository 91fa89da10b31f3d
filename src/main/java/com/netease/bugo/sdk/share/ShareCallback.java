/*
 * Wraps one Lua callback and its context so a platform's share handler can report back; the data
 * passed to onSuccess or onError is ignored, and both post the fixed result to Lua on the main
 * thread.
 */
package com.netease.bugo.sdk.share;

import com.netease.bugo.sdk.BugoManager;

import org.keplerproject.luajava.LuaObject;

/**
 * 一次分享的结果回给Lua: 成功 (ctx, 0, nil), 失败或取消 (ctx, -1, "share failed")
 */
public class ShareCallback {
    private final LuaObject luaCallback;
    private final Object luaArg;

    public ShareCallback(LuaObject luaCallback, Object luaArg) {
        this.luaCallback = luaCallback;
        this.luaArg = luaArg;
    }

    public void onSuccess(Object data) {
        BugoManager.getInstance().invokeOnMainThread(luaCallback, luaArg, new Object[]{0, null});
    }

    public void onError(Object data) {
        BugoManager.getInstance().invokeOnMainThread(luaCallback, luaArg, new Object[]{-1, "share failed"});
    }
}
