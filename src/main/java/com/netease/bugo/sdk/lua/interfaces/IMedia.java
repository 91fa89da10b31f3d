/*
 * Lua-facing sound playback, started with a callback and stopped by callback id.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IMedia{
    Object[] playSoundAsync(LuaObject callback, Object ctx, String url, String format, int times);

    Object[] stopSound(int callBackID);
}
