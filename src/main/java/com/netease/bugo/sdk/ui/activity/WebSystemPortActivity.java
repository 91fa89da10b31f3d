/*
 * Web page activity that reports portrait as its page type and, on refresh, only updates its close
 * button.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.res.Configuration;

/**
 * 屏幕方向固定的网页容器(方向在AndroidManifest中声明)
 */
public class WebSystemPortActivity extends SystemWebActivity {

    @Override
    public int getPageType() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    void refreshPage() {
        updateCloseButton();
    }
}
