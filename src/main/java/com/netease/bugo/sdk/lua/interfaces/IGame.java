/*
 * Calls through which Lua reports login results, authorization, callback replies and other events
 * to the SDK.
 */
package com.netease.bugo.sdk.lua.interfaces;

public interface IGame{
    //    通知sdk登录失败
    Object[] loginFail(int errorCode, String message);

    //    通告sdk登录成功
    Object[] loginSuccess(String userJSON);

    Object[] authComplete(String pw);

    Object[] commonCallback(String callbackId, String returnParam);

    Object[] loginCancel();

    //    发送其他事件
    Object[] sendEvent(int eventId, String param);


}
