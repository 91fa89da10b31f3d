/*
 * Lua-facing link sharing with a callback; QQ is an implicitly public static final constant.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IShare {

    final int QQ = 1;


    Object[] shareLinkAsync(final LuaObject cb, final Object ctx, String title, String content, String url, String img, String type);


}
