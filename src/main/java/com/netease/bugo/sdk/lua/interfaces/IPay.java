/*
 * Lua-facing Alipay payment started from an order info string.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IPay{
    Object[] AliPayAsync (LuaObject cb, Object ctx, String orderInfo);
}
