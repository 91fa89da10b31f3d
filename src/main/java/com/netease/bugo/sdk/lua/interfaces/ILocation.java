/*
 * Single Lua-facing query for the most recent location.
 */
package com.netease.bugo.sdk.lua.interfaces;

public interface ILocation{
    Object[] getRecentlyLocation();
}
