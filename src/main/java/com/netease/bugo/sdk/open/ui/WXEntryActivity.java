/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent both pass their intent to the WeChat
 * API held by WeChatManager, with this activity as the handler that gets onResp. Auth responses go
 * to the WeChat authorizer's result callback, and share responses go to the WX and WX_TIMELINE
 * share callbacks. The activity finishes after each response.
 */
package com.netease.bugo.sdk.open.ui;

import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.auth.ResultCallback;
import com.netease.bugo.sdk.share.BitmapLoader;
import com.netease.bugo.sdk.share.ShareCallback;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.netease.bugo.sdk.wechat.WeChatManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and an intent the API cannot
        // handle closes the activity.
        setIntent(intent);
        if (!WeChatManager.getInstance().getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored and, unlike responses, do not finish the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                ResultCallback authCallback = BugoManager.getInstance().getWxAuthorizer().getAuthCallback();
                // The cast assumes that an auth-type response is a SendAuth.Resp.
                SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                // With no auth callback registered the response is dropped, but the activity still
                // finishes.
                if (authCallback != null) {
                    switch (resp.errCode){
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            // Each outcome passes an Object array that starts with the request
                            // state. Cancel adds the error code, success adds the auth code as a
                            // string, and other errors add both the code and the message.
                            authCallback.onCancel(new Object[]{resp.state, resp.errCode});
                            break;
                        case BaseResp.ErrCode.ERR_OK:
                            authCallback.onSuccess(new Object[]{resp.state, String.valueOf(resp.code)});
                            break;
                        default:
                            authCallback.onError(new Object[]{resp.state, resp.errCode, resp.errStr});
                            break;
                    }
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                ShareCallback wxShareCallback = BugoManager.getInstance().getShare()
                        .getPlatform(BitmapLoader.WX).getCallback();
                ShareCallback wxTimelineCallback = BugoManager.getInstance().getShare()
                        .getPlatform(BitmapLoader.WX_TIMELINE).getCallback();
                // Chat and timeline shares are not told apart, so each non-null callback of the
                // two gets the same outcome. Any code other than ERR_OK, including a cancel, is
                // reported as an error.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        if (wxShareCallback != null) {
                            wxShareCallback.onSuccess(null);
                        }
                        if (wxTimelineCallback != null) {
                            wxTimelineCallback.onSuccess(null);
                        }
                        break;
                    default:
                        if (wxShareCallback != null) {
                            wxShareCallback.onError(null);
                        }
                        if (wxTimelineCallback != null) {
                            wxTimelineCallback.onError(null);
                        }
                        break;
                }
                break;
            default:
                break;
        }
        finish();
    }
}
