/*
 * Lua-facing account operations: phone and WeChat login, verification codes and stored shared
 * users, with Async methods taking a Lua callback plus context.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IAccount{
    Object[] ursLoginPhoneAsync(LuaObject cb, Object ctx, String mobile, String code);

    Object[] wxLoginAsync(LuaObject callBack, Object object);

    Object[] requestVerifyCodeAsync(LuaObject callBack, Object object, String phone);

    Object[] sharedUsers();

    Object[] saveSharedUsers(String userString);

    Object[] wxAvailable();
}
