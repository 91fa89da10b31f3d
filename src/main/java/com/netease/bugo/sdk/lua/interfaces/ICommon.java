/*
 * Contract for the common Lua services implemented by Common; methods return Object arrays led by
 * a status code, and Async methods report later through the given callback and context.
 */
package com.netease.bugo.sdk.lua.interfaces;

import android.support.annotation.NonNull;

import org.keplerproject.luajava.LuaObject;

public interface ICommon{
    Object[] resourceIsExist(String resourceID);

    //    获取某surface权限
    Object[] requestPermissionAsync(LuaObject cb, Object ctx, String msg, int type, boolean isGoSetting);

    //    检测某surface权限
    Object[] isPermissionGranted(int type);

    //    打开某个第三方应用
    Object[] openGame(String gameName, String gameId, String packageName, String downloadUrl, String fileName);

    Object[] reportError(@NonNull String crashKey);

    Object[] delayAsync(LuaObject cb, Object ctx, long milliSeconds);
}
