/*
 * Lua-facing HTTP requests: one Async method per verb, each taking a Lua callback, context, URL
 * and header string, plus a body for every verb except GET.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface INetwork{
    Object[] postAsync(final LuaObject luaCb, final Object ctx, final String url, final String contentString, final String headerString);

    Object[] getAsync(final LuaObject luaCb, final Object ctx, final String url, final String headerString);

    Object[] deleteAsync(final LuaObject luaCb, final Object ctx, final String url, final String content, final String headerString);

    Object[] putAsync(final LuaObject luaCb, final Object ctx, final String url, final String content, final String headerString);

    Object[] patchAsync(final LuaObject luaCb, final Object ctx, final String url, final String content, final String headerString);

    /**
     * Synchronous query that returns its result without a callback.
     */
    Object[] getCurrentNetworkState();
}
