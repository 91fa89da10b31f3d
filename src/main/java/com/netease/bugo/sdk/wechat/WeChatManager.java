/*
 * Holds the single WeChat API object for the SDK. register creates it from the config's app
 * context and WeChat app id and registers the app id. It also listens for WeChat's refresh
 * broadcast so it can register the id again. getApi returns null until register has run.
 */
package com.netease.bugo.sdk.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatManager {
    private IWXAPI api;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static volatile WeChatManager instance = new WeChatManager();

    private WeChatManager() {

    }

    public static WeChatManager getInstance() {
        return instance;
    }


    public void register(final BugoConfig config) {
        api = WXAPIFactory.createWXAPI(config.getAppContext(), config.getWechatAppId(), true);
        api.registerApp(config.getWechatAppId());

        // 将该app注册到微信
        BugoSDK.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(config.getWechatAppId());
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


    public IWXAPI getApi() {
        return api;
    }
}
