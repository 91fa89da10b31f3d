/*
 * Runs a Weibo share from a transparent activity. shareLink packs the share text, link and local
 * image path into the intent, and onCreate builds a multi-message request and sends it with the
 * Weibo API client from the share manager's WEIBO platform. A manager-wide shared flag lets only
 * one launch send, and later launches close at once. The result comes back through onNewIntent to
 * mWeiboResponse, which reports to the platform callback and finishes; if the user returns without
 * any response, onResume reports success instead.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.BitmapLoader;
import com.netease.bugo.sdk.share.ShareCallback;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareActivity extends BaseActivity{
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_DESC = "param_desc";
    private static final String PARAM_LINK = "param_link";
    private static final String PARAM_IMAGE = "param_image";

    private String mShareTitle;
    private String mShareDesc;
    private String mShareLink;
    private String mShareImage;


    private IWeiboShareAPI mWeiboShareAPI;
    private IWeiboHandler.Response mWeiboResponse;
    private ShareCallback mShareCallback;

    /**
     * isFirstIn skips the resume that follows onCreate, and isResponse records that a Weibo
     * response was handled.
     */
    private boolean isFirstIn = true;
    private boolean isResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);

        mWeiboShareAPI = (IWeiboShareAPI) BugoManager.getInstance().getShare()
                .getPlatform(BitmapLoader.WEIBO).getClient();
        mShareCallback = BugoManager.getInstance().getShare().getPlatform(BitmapLoader.WEIBO)
                .getCallback();
        mWeiboResponse = new IWeiboHandler.Response(){

            @Override
            public void onResponse(BaseResponse response) {
                // Set so that a later onResume does not also report success.
                isResponse = true;
                // Only ERR_OK counts as success; cancel, failure and unknown codes all go to
                // onError.
                switch (response.errCode) {
                    case WBConstants.ErrorCode.ERR_OK:
                        if (mShareCallback != null) {
                            mShareCallback.onSuccess(null);
                        }
                        break;
                    case WBConstants.ErrorCode.ERR_CANCEL:
                        if (mShareCallback != null) {
                            mShareCallback.onError(null);
                        }
                        break;
                    case WBConstants.ErrorCode.ERR_FAIL:
                        if (mShareCallback != null) {
                            mShareCallback.onError(null);
                        }
                        break;
                    default:
                        if (mShareCallback != null) {
                            mShareCallback.onError(null);
                        }
                        break;
                }
                finish();
            }
        };

        // The flag lives on the shared share manager and is set right after sending. While it
        // stays true, any new instance finishes without sharing.
        if (!BugoManager.getInstance().getShare().isShared()) {
            share();
            BugoManager.getInstance().getShare().setShared(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its result to this activity as a new intent, and
        // handleWeiboResponse parses it and invokes mWeiboResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, mWeiboResponse);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onNewIntent before onResume, so a response delivered as an intent has
        // already set isResponse by this point. A later resume with no response, such as coming
        // back without a Weibo reply, is reported as success.
        if (!isResponse && !isFirstIn){
            if (mShareCallback != null){
                mShareCallback.onSuccess(null);
            }
            finish();
        }
        isFirstIn = false;
    }

    @Override
    public void finish() {
        super.finish();
        // No closing animation, matching the zero transition set in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void share() {
        // The full image is decoded from the local path. The result is null for a missing or
        // undecodable file, and then no image object is attached.
        Bitmap bitmap = BitmapFactory.decodeFile(mShareImage);

        // A separate thumbnail from BitmapLoader, attached to the webpage only when it is not
        // null.
        Bitmap thumb = BitmapLoader.loadBitmap(mShareImage);

        ImageObject imageObject = null;
        if (bitmap != null) {
            imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
        }

        WebpageObject webpageObject = new WebpageObject();
        // A fresh GUID identifies the webpage object for each share, and its default text reuses
        // the description.
        webpageObject.identify = Utility.generateGUID();
        if (thumb != null) {
            webpageObject.setThumbImage(thumb);
        }
        webpageObject.title = mShareTitle;
        webpageObject.description = mShareDesc;
        webpageObject.actionUrl = mShareLink;
        webpageObject.defaultText = mShareDesc;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }
        weiboMessage.mediaObject = webpageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mWeiboShareAPI.sendRequest(this, request);
    }

    /**
     * Starts the activity from the given activity; all four values travel as string extras and may
     * be null.
     */
    public static void shareLink(Activity activity, String title, String description,
                                 String targetUrl, String imageLocalUrl) {
        Intent intent = new Intent(activity, WeiboShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, description);
        intent.putExtra(PARAM_LINK, targetUrl);
        intent.putExtra(PARAM_IMAGE, imageLocalUrl);
        activity.startActivity(intent);
    }

}
