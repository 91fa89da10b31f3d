/*
 * Lua-facing UI operations: loading indicators, tips, dialogs, snackbars, web views, videos and
 * page navigation. Most views are addressed by a viewId string, so later calls such as closeView,
 * sendViewEvent or sendWebCallback can target the same view. Common.openGame calls showTip with a
 * null button, a message and a time of 2.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

public interface IUI{

    //    显示一个加载中的提示窗
    Object[] showLoading(String msg, String viewId);

    //    隐藏一个加载中的提示窗
    Object[] closeLoading(String viewId);

    //    显示倒计时窗口
    Object[] showCountDown(String url, String viewId);

    //    显示招手打招呼界面
    Object[] showGreeting(String msg, String viewId, boolean showCloseBtn);

    //    显示一条提示信息
    Object[] showTip(String button, String msg, int time);

    //    显示一个确认窗口
    Object[] showDialog(LuaObject cb, Object ctx, String title, String subtitle, String buttonText, boolean allowCancel,
                        String viewId, String cancelText, LuaObject failureCallBack);

    Object[] showResumeOrder(LuaObject cb, Object ctx, String resouceId, String tips, String subtitle, String cancelText, String url);

    Object[] showSnackbar(LuaObject cb, Object ctx, String msg, String buttonText, String viewId, int time);

    /**
     * Sends a method name and parameter string to the web content of the view with this id.
     */
    Object[] sendWebCallback(String viewId, String methodName, String param);

    /**
     * Takes the same viewId that was passed when the view was shown.
     */
    Object[] closeView(String viewId);

    Object[] sendViewEvent(String event, String viewId, String param);

    //    显示一个带有webview的全屏的弹窗
    Object[] showFullScreenWeb(String title, String url, String webId);

    /**
     * Counterpart of showFullScreenWeb, addressed by its webId rather than a viewId.
     */
    Object[] sendWebEvent(String method, String webId, String param);

    Object[] showVideo(LuaObject cb, Object ctx, String title, String tips, int time);

    Object[] showVisionControl(String viewId);

    //    关闭一个push进来的页面
    Object[] goBack(String alias);

    Object[] showAnswerQuestion(Object context, String title, String content, String contentID);

    Object[] enableMask(boolean show, int alpha);
}
