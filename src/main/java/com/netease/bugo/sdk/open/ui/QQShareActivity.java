/*
 * Runs a QQ share from a transparent activity with no transition animation. shareLink packs the
 * title, description, link and local image path into the intent, and onCreate reads them back and
 * calls shareToQQ at once. The QQ client and result callback come from the share manager's
 * QQ_FRIEND platform. Results reach the listener through onActivityResult, and the listener
 * reports to the callback and finishes; a later onResume also closes the screen.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.share.BitmapLoader;
import com.netease.bugo.sdk.share.ShareCallback;
import com.netease.bugo.sdk.ui.activity.BaseActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends BaseActivity{

    /**
     * Stays false until the first onResume, so only a resume after leaving for QQ triggers the
     * back action.
     */
    private boolean mIsNeedBack = false;

    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_DESC = "param_desc";
    private static final String PARAM_LINK = "param_link";
    private static final String PARAM_IMAGE = "param_image";

    private String mShareTitle;
    private String mShareDesc;
    private String mShareLink;
    private String mShareImage;

    private IUiListener mQQShareListener;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate to suppress the opening transition; finish does the same
        // for the closing one.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        mTencent = (Tencent) BugoManager.getInstance().getShare().getPlatform(BitmapLoader.QQ_FRIEND).getClient();
        mShareTitle = getIntent().getStringExtra(PARAM_TITLE);
        mShareDesc = getIntent().getStringExtra(PARAM_DESC);
        mShareLink = getIntent().getStringExtra(PARAM_LINK);
        mShareImage = getIntent().getStringExtra(PARAM_IMAGE);

        mQQShareListener = new IUiListener() {
            // Looked up once when the listener is built, so a callback set on the platform
            // afterwards is not seen.
            ShareCallback callback = BugoManager.getInstance().getShare()
                    .getPlatform(BitmapLoader.QQ_FRIEND).getCallback();

            @Override
            public void onComplete(Object o) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                finish();
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onError(null);
                }
                finish();
            }

            // Cancel is reported through onError just like a failure, so callers cannot tell the
            // two apart.
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError(null);
                }
                finish();
            }
        };
        share();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsNeedBack) {
            // Runs on every resume after the first, for example when the user returns from QQ.
            // This path does not notify the callback.
            onBackPressed();
        }
        mIsNeedBack = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned result to the Tencent SDK so that it can invoke mQQShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void share() {
        Bundle params = new Bundle();
        // req_type and cflag are fixed numeric values. The other keys come straight from the
        // intent extras, which may be null.
        params.putInt("req_type", 1);
        params.putString("title", mShareTitle);
        params.putString("summary",  mShareDesc);
        params.putString("targetUrl",  mShareLink);
        params.putString("imageLocalUrl",  mShareImage);
        params.putInt("cflag", 2);
        mTencent.shareToQQ(this, params, mQQShareListener);
    }

    public static void shareLink(Activity activity, String title, String description,
                                 String targetUrl, String imageLocalUrl) {
        Intent intent = new Intent(activity, QQShareActivity.class);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_DESC, description);
        intent.putExtra(PARAM_LINK, targetUrl);
        intent.putExtra(PARAM_IMAGE, imageLocalUrl);
        activity.startActivity(intent);
    }
}
