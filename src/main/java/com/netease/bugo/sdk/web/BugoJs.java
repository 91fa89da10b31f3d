/*
 * JavaScript bridge whose call method runs on the WebView's bridge thread and posts the work to
 * the view's thread. There it dispatches the method name as an event, with the page id, param and
 * callback id as arguments.
 */
package com.netease.bugo.sdk.web;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

/**
 * 网页的"bugo"桥: 页面调用 bugo.call(method, param, callbackId), 在主线程变成Lua事件
 * main(method, pageId, param, callbackId). Lua用UI.sendWebCallback(pageId, callbackId, json)回复页面,
 * 用UI.sendWebEvent(event, pageId, param)向页面发事件.
 */
public class BugoJs {
    private final String pageId;
    private final View webView;

    public BugoJs(String pageId, BaseWebActivity activity, View webView) {
        this.pageId = pageId;
        this.webView = webView;
    }

    @JavascriptInterface
    public void call(final String method, final String param, final String callbackId) {
        // JavascriptInterface methods are not called on the UI thread, so the dispatch is queued
        // on the view instead.
        webView.post(new Runnable() {
            @Override
            public void run() {
                BugoManager.getInstance().dispatchEvent(method, new Object[]{pageId, param, callbackId});
            }
        });
    }
}
