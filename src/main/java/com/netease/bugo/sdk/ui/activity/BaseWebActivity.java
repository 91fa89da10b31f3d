/*
 * Hosts a web page inside an activity and carries events between the SDK and the page's script.
 * The static launch method reads a web core and an orientation from the extra JSON, picks one of
 * four concrete activities, and passes the url, offline flag, page id and extra as intent extras.
 * onCreate reads these back, registers the page with the UI under its page id, inflates the
 * subclass layout and calls loadContent. Subclasses drive their own web view through the abstract
 * load, back, reload and script methods. This class keeps the close-button style and the back
 * behaviour, which applyExtraConfig can change at launch, in reloadWith, or on a change_web_extra
 * event.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.PageView;
import com.netease.bugo.sdk.ui.view.LoadingView;
import com.netease.bugo.sdk.util.ActivityHelper;
import com.netease.bugo.sdk.util.AppUtil;

import org.json.JSONObject;

/**
 * 网页容器
 */
public abstract class BaseWebActivity extends BaseActivity implements PageView {
    /**
     * Read by subclasses when they intercept requests; onCreate overwrites it with the launch
     * extra, which defaults to true.
     */
    protected boolean offlineEnabled = true;
    private LoadingView loadingView;
    private ImageView closeButton;
    /**
     * Close-button mode from the extra's btn_style: 2 hides the button; 1 shows a close icon whose
     * click dispatches /g/close, or finishes when there is no page id; any other value shows a
     * back or close icon based on page history and acts as the back key.
     */
    private int btnStyle = 0;
    /**
     * When true, handleBack with no page history lets the activity close; when false it dispatches
     * /ui/backpress instead.
     */
    private boolean closeByBack = true;
    /**
     * May be null; then the page is not registered with the UI, and the back key and close button
     * act locally instead of dispatching events.
     */
    protected String pageId;

    /**
     * Returns false without starting anything when context is null or url is empty; otherwise it
     * starts the activity in a new task and returns true. Example: extra
     * {"android_webview_core":1,"orientation":1} starts WebTBSPortActivity when isX5Ready is true,
     * and WebSystemPortActivity when it is not.
     */
    public static boolean launch(Context context, String url, boolean enableOffline, String pageId, String extraParams) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        int orientation = 0;
        int coreType = 0;
        // Malformed extra JSON is only logged and leaves both values at 0, which selects the
        // system core in landscape.
        if (extraParams != null) {
            try {
                JSONObject extra = new JSONObject(extraParams);
                coreType = extra.has("android_webview_core") ? extra.getInt("android_webview_core") : 0;
                orientation = extra.has("orientation") ? extra.getInt("orientation") : orientation;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // -1 asks the SDK for its current screen direction; any value other than portrait,
        // including 0, selects a landscape activity.
        if (orientation == -1) {
            orientation = BugoSDK.getInstance().getScreenDirection();
        }

        Intent intent;
        // The requested core is ignored unless isX5Ready, so only value 1 together with a ready
        // core picks the TBS activities.
        if ((BugoSDK.getInstance().isX5Ready() ? coreType : 0) == 1) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent = new Intent(context, WebTBSPortActivity.class);
            } else {
                intent = new Intent(context, WebTBSLandActivity.class);
            }
            intent.putExtra("param_navigation_stable", true);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent = new Intent(context, WebSystemPortActivity.class);
            } else {
                intent = new Intent(context, WebSystemLandActivity.class);
            }
        }
        // NEW_TASK lets launch be called with a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("param_url", url);
        intent.putExtra("param_enable_offline", enableOffline);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", extraParams);
        context.startActivity(intent);
        return true;
    }

    @LayoutRes
    abstract int getLayoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("login", "-------onCreate-------" + AppUtil.getProcessTag());

        Intent startIntent = getIntent();
        String pageUrl = startIntent.getStringExtra("param_url");
        boolean enableOffline = startIntent.getBooleanExtra("param_enable_offline", true);
        pageId = startIntent.getStringExtra("param_page_id");

        String extra = startIntent.getStringExtra("param_extra");
        applyExtraConfig(extra);

        overridePendingTransition(R.anim.activity_down_in, 0);
        // Without a url the activity finishes before setContentView, so loadingView and
        // closeButton stay null and loadContent is never called.
        if (TextUtils.isEmpty(pageUrl)) {
            finish();
            return;
        }

        // onDestroy undoes this registration with the same page id and instance.
        if (pageId != null && BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(pageId, this);
        }
        this.offlineEnabled = enableOffline;
        setContentView(getLayoutRes());
        ActivityHelper.ImmersiveHelper.apply(this);
        loadingView = findViewById(R.id.loading_view);
        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (btnStyle == 1) {
                    if(pageId != null) {
                        BugoManager.getInstance().dispatchEvent("/g/close", new String[]{pageId});
                    } else {
                        finish();
                    }
                } else {
                    onBackPressed();
                }
            }
        });
        // Runs last because subclasses look up their web view in the layout set just above.
        loadContent(pageUrl);
    }

    @Override
    protected void onStart() {
        Log.e("login", "-------onStart-------" + AppUtil.getProcessTag());
        super.onStart();
    }

    abstract public int getPageType();

    abstract public int getCoreType();

    abstract void loadContent(String url);

    abstract void goBack();

    abstract boolean canGoBack();

    abstract void refreshPage();

    abstract void reloadUrl(String url);

    abstract void evaluateScript(String script);

    @Override
    public void closeView() {
        // Ignores repeated or late close requests once the activity is finishing or destroyed.
        if(isFinishing() || isDestroyed()){
            return;
        }
        Log.e("closeview", "页面关闭");
        waitAndFinish();
    }

    /**
     * While ActivityHelper reports this activity as pending, it marks it and checks again every
     * 300 ms on the main thread; finish runs on the first check that is not pending.
     */
    private void waitAndFinish() {
        if (ActivityHelper.isPending(this)) {
            ActivityHelper.markPending(this);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitAndFinish();
                }
            }, 300);
        } else {
            finish();
        }
    }

    @Override
    public void showLoading(String msg) {
        loadingView.show(msg);
    }

    /**
     * The new extra is applied before reloading, so the button is redrawn with the updated style.
     */
    public void reloadWith(String url, String extra) {
        applyExtraConfig(extra);
        reloadUrl(url);
        updateCloseButton();
    }

    @Override
    public int getNavigationMode() {
        return 0;
    }

    @Override
    public void dispatchEvent(String type, String param) {
        if ("change_web_extra".equals(type)) {
            applyExtraConfig(param);
            updateCloseButton();
        } else {
            sendEventToWeb(type, param);
        }
    }

    @Override
    public void handleBack() {
        if (canGoBack()) {
            Log.e("web", "goback");
            goBack();
        } else {
            if (closeByBack) {
                // Calls the base implementation directly and skips this class's override, which
                // would dispatch /g/back instead of closing.
                super.onBackPressed();
            } else {
                BugoManager.getInstance().dispatchEvent("/ui/backpress", new String[]{pageId});
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (pageId != null) {
            BugoManager.getInstance().dispatchEvent("/g/back", new String[]{pageId});
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The param is Base64 encoded with NO_WRAP so it fits inside the single-quoted script
     * argument, and a null param appears as the word null in quotes. Example: type ready with
     * param {} produces bugoBridge.run('ready', 'e30=').
     */
    public void sendEventToWeb(String type, String param) {
        String base64Param = param == null ? null : Base64.encodeToString(param.getBytes(), Base64.NO_WRAP);
        Log.e("webLoad", AppUtil.getProcessTag() + " send event to web: " + type);
        evaluateScript(String.format("javascript:bugoBridge.run('%s', '%s')", type, base64Param));
    }

    /**
     * Only keys present in the JSON change state, so a partial extra keeps earlier values. After a
     * parse or type error, keys read before the error keep their new values.
     */
    private void applyExtraConfig(String extra) {
        if (extra == null) {
            return;
        }
        try {
            JSONObject extraObj = new JSONObject(extra);
            if (extraObj.has("android_close_by_back")) {
                this.closeByBack = extraObj.getBoolean("android_close_by_back");
            }
            if (extraObj.has("btn_style")) {
                this.btnStyle = extraObj.getInt("btn_style");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so this exit animation replaces the default transition; onCreate sets
        // the matching entry animation.
        overridePendingTransition(0, R.anim.activity_up_out);
    }

    @Override
    public void hideLoading() {
        loadingView.hide();
    }

    @Override
    protected void onResume() {
        // Every resume, the first one included, asks the subclass to refresh the page.
        super.onResume();
        refreshPage();
    }

    /**
     * Called after each page finish and each extra change, because the back or close icon depends
     * on the current history.
     */
    protected void updateCloseButton() {
        if (btnStyle == 2) {
            // 不显示关闭按钮
            closeButton.setVisibility(View.GONE);
        } else if (btnStyle == 1) {
            // 关闭
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.icon_168x252_close);
            closeButton.setContentDescription("关闭");
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (canGoBack()) {
                closeButton.setImageResource(R.drawable.icon_168x252_goback);
                closeButton.setContentDescription("返回");
            } else {
                closeButton.setImageResource(R.drawable.icon_168x252_close);
                closeButton.setContentDescription("关闭");
            }
        }
    }

    /**
     * Uses the same Base64 encoding as sendEventToWeb and passes the result as a quoted string to
     * the callback registered under id.
     */
    public void callbackToWeb(String id, String json) {
        String base64Param = json == null ? null : Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        String script = String.format("javascript:WVJBCallbacks['%s']('%s')", id, base64Param);
        Log.e("callback", script);
        evaluateScript(script);
    }

    public void callbackWithRaw(String id, String json) {
        // Passes the JSON as a string literal escaped by JSONObject.quote, not as Base64.
        String script = String.format("javascript:WVJBCallbacks['%s'](%s)", id, JSONObject.quote(json));
        Log.e("callback", script);
        evaluateScript(script);
    }

    @Override
    protected void onDestroy() {
        if (pageId != null && BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(pageId, this);
        }
        // Dispatched even when pageId is null, after the UI registration has been removed.
        BugoManager.getInstance().dispatchEvent("/ui/close", new String[]{pageId});
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
