/*
 * Routes WeChat login results to the Lua callback registered for each request key. register stores
 * the callback and its argument under the key and remembers that key as lastKey. Each result
 * method takes the key from data[0], falling back to lastKey when it is null, removes both entries
 * and then calls Lua. Lua receives {0, null, result}, {errCode, errMsg, null} or {errCode, null,
 * null}.
 */
package com.netease.bugo.sdk.account;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.auth.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class WxCallbackHandler implements ResultCallback {

    private Map<String, LuaObject> callbacks = new HashMap<>();
    private Map<String, Object> callbackArgs = new HashMap<>();
    /**
     * Fallback for results that arrive without a key. It tracks only the latest registration, so
     * with several logins pending, a keyless result goes to the newest one.
     */
    private String lastKey;

    public void register(String key, LuaObject luaCallback, Object luaArg) {
        lastKey = key;
        callbacks.put(key, luaCallback);
        callbackArgs.put(key, luaArg);
    }

    /**
     * Expects data as [key, result].
     */
    public void onSuccess(Object[] data) {
        String requestId;
        if (data[0] == null) {
            requestId = lastKey;
        }else {
            requestId = (String) data[0];
        }
        if (requestId != null) {
            LuaObject luaCallback = callbacks.get(requestId);
            Object luaArg = callbackArgs.get(requestId);
            Object result = data[1];
            // After removal, a repeated result for the same key finds a null callback and a null
            // argument.
            callbacks.remove(requestId);
            callbackArgs.remove(requestId);
            BugoManager.getInstance().invokeOnMainThread(luaCallback, luaArg, new Object[]{0, null, result});
        }
    }

    /**
     * Expects data as [key, error code, message].
     */
    public void onError(Object[] data) {
        String requestId;
        if (data[0] == null) {
            requestId = lastKey;
        }else {
            requestId = (String) data[0];
        }
        if (requestId != null) {
            LuaObject luaCallback = callbacks.get(requestId);
            Object luaArg = callbackArgs.get(requestId);
            Object errCode = data[1];
            Object errMsg = data[2];
            callbacks.remove(requestId);
            callbackArgs.remove(requestId);
            BugoManager.getInstance().invokeOnMainThread(luaCallback, luaArg, new Object[]{errCode, errMsg, null});
        }
    }

    /**
     * Expects data as [key, error code]; Lua receives no message.
     */
    public void onCancel(Object[] data) {
        String requestId;
        if (data[0] == null) {
            requestId = lastKey;
        }else {
            requestId = (String) data[0];
        }
        if (requestId != null) {
            LuaObject luaCallback = callbacks.get(requestId);
            Object luaArg = callbackArgs.get(requestId);
            Object errCode = data[1];
            callbacks.remove(requestId);
            callbackArgs.remove(requestId);
            BugoManager.getInstance().invokeOnMainThread(luaCallback, luaArg, new Object[]{errCode, null, null});
        }
    }
}
