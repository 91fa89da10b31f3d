/*
 * Sends WeChat authorization requests through the shared WeChatManager API and holds the
 * ResultCallback meant for WeChat's answer. checkConfig registers the config with WeChatManager,
 * whose API object isWeChatInstalled and sendAuthRequest then use. The state given to
 * sendAuthRequest is sent as is in the request.
 */
package com.netease.bugo.sdk.auth;

import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.wechat.WeChatManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信登录: 向微信发授权请求(state为请求的key), 微信的回答由WXEntryActivity交给getAuthCallback()
 */
public class WeChatLogin {
    private static final String DEFAULT_SCOPE = "snsapi_userinfo";

    private ResultCallback callback;

    public void checkConfig(BugoConfig config) {
        WeChatManager.getInstance().register(config);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getAuthCallback() {
        return callback;
    }

    public boolean isWeChatInstalled() {
        return WeChatManager.getInstance().getApi().isWXAppInstalled();
    }

    /**
     * @param scope 授权范围, null为snsapi_userinfo
     * @param state 请求的key, 微信原样带回
     */
    public void sendAuthRequest(String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope == null ? DEFAULT_SCOPE : scope;
        req.state = state;
        WeChatManager.getInstance().getApi().sendReq(req);
    }
}
