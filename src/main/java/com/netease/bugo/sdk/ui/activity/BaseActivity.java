package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;

/**
 * SDK所有页面的基类
 */
public class BaseActivity extends Activity {
}
