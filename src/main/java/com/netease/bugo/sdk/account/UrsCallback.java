/*
 * Adapts URS login results to a Lua callback. Success becomes {0, null} with no data, or {0, null,
 * token, id} with an account. Errors pass their data to Lua unchanged, and cancellation is not
 * forwarded.
 */
package com.netease.bugo.sdk.account;

import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.auth.ResultCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.URSAccount;

import org.keplerproject.luajava.LuaObject;

public class UrsCallback implements ResultCallback {

    LuaObject luaCallback;
    Object luaArg;
    public UrsCallback(LuaObject luaCallback, Object luaArg){
        this.luaCallback = luaCallback;
        this.luaArg = luaArg;
    }

    public void onSuccess(Object[] data) {
        try {
            Object[] result;
            if (data != null) {
                // callback 4 params
                URSAccount account = (URSAccount) data[0];
                result = new Object[]{0, null, account.getToken(), NEConfig.getId()};
                Log.e("lua","urs_token received  ureId:  " +NEConfig.getId());
            }else {
                // callback 2 params
                Log.e("lua","urs call back no params");
                result = new Object[]{0, null};
            }
            BugoManager.getInstance().invokeOnMainThread(this.luaCallback,this.luaArg, result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onError(Object[] data) {
        // The error data goes to Lua exactly as the login library supplied it.
        BugoManager.getInstance().invokeOnMainThread(this.luaCallback,this.luaArg, data);
    }

    public void onCancel(Object[] data) {

    }
}
