/*
 * Lua-facing switch for gravity sensor updates, implemented by Gravity.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IGravity{
    //    开启重力感应
    Object[] enableAsync(LuaObject cb, Object ctx);

    //    关闭重力感应
    Object[] disable();
}
