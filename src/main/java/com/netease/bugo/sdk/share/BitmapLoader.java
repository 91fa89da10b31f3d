/*
 * Shares a web link for Lua to WeChat friends, WeChat timeline, QQ or Weibo, keeping per-platform
 * state in a Platform array indexed by those type ids. init creates the QQ and Weibo clients from
 * the config's app ids, and getPlatform reads the WeChat API from WeChatManager. shareLinkAsync
 * stores a ShareCallback on the chosen Platform, where a platform's answer handler can fetch it
 * through getPlatform, then either sends a WeChat request directly or opens the QQ or Weibo share
 * activity on the current activity.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;
import com.netease.bugo.sdk.wechat.WeChatManager;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.keplerproject.luajava.LuaObject;

/**
 * 分享(Lua的Share): 1 微信好友, 2 微信朋友圈, 3 QQ, 4 微博. 结果经各平台的ShareCallback回给Lua.
 */
public class BitmapLoader implements IShare {
    public static final int WX = 1;
    public static final int WX_TIMELINE = 2;
    public static final int QQ_FRIEND = 3;
    public static final int WEIBO = 4;
    /**
     * Thumbnails are scaled to 120 by 120 pixels whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    public static class Platform {
        private Object client;
        private ShareCallback callback;

        public Object getClient() {
            return client;
        }

        public ShareCallback getCallback() {
            return callback;
        }
    }

    /**
     * Five slots let the ids 1 to 4 index the array directly; shareLinkAsync never uses slot 0.
     */
    private final Platform[] platforms = new Platform[]{new Platform(), new Platform(), new Platform(), new Platform(), new Platform()};
    /**
     * Cleared before each Weibo share; isShared and setShared let other code read and set it after
     * the share activity runs.
     */
    private boolean shared;

    public void init(BugoConfig config) {
        Context context = config.getAppContext();
        if (config.getQQAppId() != null) {
            platforms[QQ_FRIEND].client = Tencent.createInstance(config.getQQAppId(), context);
        }
        if (config.getWeiboAppId() != null) {
            platforms[WEIBO].client = WeiboShareSDK.createWeiboAPI(context, config.getWeiboAppId());
        }
    }

    public Platform getPlatform(int id) {
        if (id == WX || id == WX_TIMELINE) {
            // The WeChat client is read from WeChatManager at each call rather than stored by
            // init.
            platforms[id].client = WeChatManager.getInstance().getApi();
        }
        return platforms[id];
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * 读入本地图片, 缩成分享用的缩略图; 读不到时为null
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap may return the same object when no scaling is needed; recycling it
        // then would hand back a recycled bitmap.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }

    @Override
    public Object[] shareLinkAsync(LuaObject cb, Object ctx, String title, String content, String url, String img, String type) {
        int id;
        try {
            // A non-numeric or null type becomes 0, which the range check then rejects; for
            // example "2" selects the WeChat timeline and "5" is refused.
            id = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            id = 0;
        }
        if (id < WX || id > WEIBO) {
            return new Object[]{-1, "unknown share type " + type};
        }
        Platform platform = getPlatform(id);
        if (platform.client == null) {
            return new Object[]{-1, "share platform not configured"};
        }
        // Clearing both WeChat slots leaves at most one WeChat callback pending, even when this
        // share goes to QQ or Weibo.
        platforms[WX].callback = null;
        platforms[WX_TIMELINE].callback = null;
        platform.callback = new ShareCallback(cb, ctx);

        if (id == WX || id == WX_TIMELINE) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage(webpage);
            message.title = title;
            message.description = content;
            Bitmap thumb = loadBitmap(img);
            if (thumb != null) {
                message.setThumbImage(thumb);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The time-stamped transaction string tags each WeChat request.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = message;
            req.scene = id == WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // When sendReq reports failure, the stored callback is dropped and Lua gets -2 at once
            // instead of a later answer.
            if (!((IWXAPI) platform.client).sendReq(req)) {
                platform.callback = null;
                return new Object[]{-2, "wechat share not sent"};
            }
            return new Object[]{0, null};
        }

        // QQ and Weibo shares launch an activity from the one in front; without one the callback
        // is cleared and -101 returned.
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity == null) {
            platform.callback = null;
            return new Object[]{-101, "no activity existed"};
        }
        if (id == QQ_FRIEND) {
            QQShareActivity.shareLink(activity, title, content, url, img);
        } else {
            setShared(false);
            WeiboShareActivity.shareLink(activity, title, content, url, img);
        }
        return new Object[]{0, null};
    }
}
