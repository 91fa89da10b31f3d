/*
 * Backs the web container with the TBS WebView from its own layout and follows the system version,
 * with a few differences. Its client first checks the cache and then falls back to the default
 * interception. It reports web_error for every failing URL except those ending in no-network, and
 * it checks the URL prefix only in the string callback. After setup, loadContent records in
 * coreType whether getX5WebViewExtension returns a value, so getCoreType reflects the actual core
 * only after content has loaded.
 */
package com.netease.bugo.sdk.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.CacheManager;
import com.netease.bugo.sdk.util.AppUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TbsWebActivity extends BaseWebActivity {
    private WebView webView;
    /**
     * 0 until loadContent runs; then 1 if the view has the extension, 0 otherwise.
     */
    protected int coreType = 0;

    @Override
    public int getCoreType() {
        return coreType;
    }

    @Override
    void loadContent(String url) {
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("login", "-------page finish-------" + url);
                // Redrawn after each page finish because the icon depends on history.
                updateCloseButton();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("页面开始", "onPageStarted : " + url);
                JSONObject param = new JSONObject();
                try {
                    param.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String paramStr = param.toString();
                // Sends the same statistics event as the system version: the page id plus a JSON
                // object holding the url.
                BugoManager.getInstance().dispatchEvent("/g/statistics", new Object[]{pageId, paramStr});

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("networkError", "code = " + errorCode + " url = " + failingUrl);
                // Unlike the system version there is no http check, so any failing URL that does
                // not end in no-network is reported.
                if (!failingUrl.endsWith("no-network")) {
                    BugoManager.getInstance().dispatchEvent("web_error", new Object[]{pageId});
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Delegates to the string form so both callback versions share one cache lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (offlineEnabled) {
                    WebResourceResponse response = CacheManager.getInstance().getCached(url, WebResourceResponse.class);
                    if (response != null) {
                        return response;
                    }
                }
                // Falls back to the default interception when offline mode is off or the cache has
                // no response.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("webLoad", AppUtil.getProcessTag() + " load url: " + url);
                if (url.startsWith("weixin")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        BugoJs bugoJs = new BugoJs(pageId, this, webView);
        webView.addJavascriptInterface(bugoJs, "bugo");
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Uses the platform constant with the TBS settings and blocks all mixed content, unlike
        // the compatibility mode of the system version.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The core type is read from the view itself, so it can differ from the core requested in
        // launch.
        if (webView.getX5WebViewExtension() != null) {
            coreType = 1;
        } else {
            coreType = 0;
        }
        webView.loadUrl(url);
    }

    @Override
    void reloadUrl(String url) {
        // Does nothing before loadContent has created the view.
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl(url);
        }
    }

    @Override
    void evaluateScript(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void callbackToWeb(String id, String json) {
        if (webView != null) {
            String base64Param = json == null ? null : Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
            String script = String.format("javascript:WVJBCallbacks['%s']('%s')", id, base64Param);
            Log.e("callback", script);
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    int getLayoutRes() {
        return R.layout.bugo_activity_web_tbs;
    }

    @Override
    boolean canGoBack() {
        // False before the view exists, which makes handleBack fall through to closing or
        // reporting.
        return webView != null && webView.canGoBack();
    }

    @Override
    void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the view before the base class removes the page registration and dispatches
        // /ui/close.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the view before the activity.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The base onResume calls refreshPage before the view itself is resumed.
        super.onResume();
        webView.onResume();
    }
}
