// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent). shareToQQ hands the share to QQ's
// share activity for a result (REQUEST_QQ_SHARE), whose answer reaches the listener through
// onActivityResultData; without QQ installed it answers the listener with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /**
     * The context argument is ignored in this stub, unlike the QQ Connect SDK, which uses it.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        } else if (listener != null) {
            listener.onError(new UiError());
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }
}
