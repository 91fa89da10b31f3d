/*
 * Tests the Lua UI module and the SDK's web pages in Robolectric. setUp starts the SDK, takes the
 * current activity's decor view, and wraps Lua's global main so every event name reaching Lua is
 * appended to ev. The helpers run Lua and return out and ev, log in as the host does, and read the
 * latest toast. Tests cover views added to the decor, a host-set IMain taking over countdown and
 * snackbar, dialogs, the permission page coming back from settings, and full-screen web pages
 * (system and X5) with their cache, JS bridge and back handling. They also cover the login page's
 * SMS and WeChat flows.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.SdkLua;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.ui.activity.WebSystemLandActivity;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;
import com.netease.bugo.sdk.ui.activity.WebTBSPortActivity;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.loginapi.NEConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UITest {
    /**
     * The manager's UI object, called directly from Java by some tests.
     */
    private UI ui;
    private ViewGroup decor;

    @Before
    public void setUp() throws Exception {
        SdkLua.start();
        // UI views such as loading, countdown and mask are added to this decor view.
        decor = (ViewGroup) BugoSDK.getInstance().getCurrentActivity().getWindow().getDecorView();
        ui = BugoManager.getInstance().getUI();
        // every event that reaches Lua is noted in the global ev
        lua("local m = main; main = function(e, ...) ev = ev .. e .. ';' return m(e, ...) end ev = '' out = ''");
    }

    /** Runs Lua as the SDK's scripts do; returns the global out (what its callbacks noted) and ev (the events). */
    private static String lua(String code) throws Exception {
        // Appends a return so that out and ev come back joined by ' | '. The chunk must leave out
        // and ev as strings.
        return (String) SdkLua.run(code + "\nreturn out .. ' | ' .. ev")[0];
    }

    /** Logs in as the host does; each answer goes to SdkLua.heard. */
    private static void login() {
        // Each login answer is a JSON message, written to heard on its own line.
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                SdkLua.heard.append(message).append('\n');
            }
        });
    }

    /**
     * A Lua callback that appends 'ctx code err v;' to out. tostring makes missing values show as
     * nil.
     */
    private static final String NOTE = "function note(ctx, code, err, v) out = out .. tostring(ctx) .. ' ' .. tostring(code)"
            + " .. ' ' .. tostring(err) .. ' ' .. tostring(v) .. ';' end ";

    private static String toast() {
        // Reads the SDK's custom toast view: text from textView1 and the icon's visibility from
        // imageView1, as a number (VISIBLE 0, GONE 8).
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.textView1)).getText() + " icon "
                + view.findViewById(R.id.imageView1).getVisibility();
    }

    @Test
    public void toastsLoadingCountdownAndMaskFromLua() throws Exception {
        int children = decor.getChildCount();
        // showLoading adds one text view to the decor and returns 0, so out becomes '0'.
        lua("code = UI.showLoading('载入中', 'ld') out = out .. code");
        assertEquals(children + 1, decor.getChildCount());
        assertEquals("载入中", ((TextView) decor.getChildAt(children)).getText().toString());
        // The first close answers 0 and the second -1, since 'ld' is already gone, so out starts
        // '00-1'.
        assertTrue(lua("out = out .. UI.closeLoading('ld') .. UI.closeLoading('ld')").startsWith("00-1 "));
        assertEquals(children, decor.getChildCount());

        // Type '3' shows the icon, and duration 2 gives LENGTH_LONG. A nil type hides the icon.
        lua("UI.showTip('3', '已保存', 2)");
        assertEquals("已保存 icon " + View.VISIBLE, toast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        lua("UI.showTip(nil, '稍等', 1)");
        assertEquals("稍等 icon " + View.GONE, toast());
        // true puts the <icon> marker before the name; false leaves it out.
        lua("UI.showGreeting('ann', 'g', true)");
        assertTrue(toast(), toast().startsWith("嗨，尊贵的<icon>ann，"));
        lua("UI.showGreeting('bob', 'g', false)");
        assertTrue(toast(), toast().startsWith("嗨，bob，"));

        lua("UI.showCountDown('{\"title\":\"开局\",\"detail\":\"9\"}', 'cd')");
        // The countdown shows its detail in tv_time. updateDisplay replaces it, and closeView
        // removes the view from the decor.
        TextView time = decor.findViewById(R.id.tv_time);
        assertEquals("9", time.getText().toString());
        lua("UI.sendViewEvent('updateDisplay', 'cd', '{\"title\":\"开局\",\"detail\":\"8\"}')");
        assertEquals("8", time.getText().toString());
        lua("UI.closeView('cd')");
        assertEquals(null, decor.findViewById(R.id.tv_time));

        // The mask goes on top of the decor and is clickable, so it takes touches. Disabling it
        // detaches it.
        lua("UI.enableMask(true, 128)");
        View mask = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(mask.isClickable());
        lua("UI.enableMask(false, 0)");
        assertEquals(null, mask.getParent());
    }

    @Test
    public void theHostsIMainShowsTheCountdownAndTheSnackbarAndAnswersLua() throws Exception {
        final List<String> calls = new ArrayList<>();
        final IBugoCallback[] relayed = new IBugoCallback[1];
        // Once an IMain is set, the countdown goes to it instead of the decor: show and update
        // become setName with the raw detail, and close becomes init.
        BugoManager.getInstance().setErrorCallback(new IMain() {
            public void setName(String info) {
                calls.add("setName " + info);
            }

            public void init() {
                calls.add("init");
            }

            public void report(IBugoCallback cb, String key, String text, String action, int length) {
                relayed[0] = cb;
                calls.add("report " + key + " " + text + " " + action + " " + length);
            }
        });
        lua("UI.showCountDown('9', 'cd') UI.sendViewEvent('updateDisplay', 'cd', '8') UI.closeView('cd')");
        assertEquals("[setName 9, setName 8, init]", calls.toString());

        // The snackbar goes to report with view id, text, action and length. The callback handed
        // over is kept so the test can answer as the host would.
        lua(NOTE + "UI.showSnackbar(note, 'sb1', '已断开', '重连', 'sb', 3000)");
        assertEquals("report sb 已断开 重连 3000", calls.get(3));
        // The click reaches note as 'sb1 nil nil nil'. After dismiss the view id is gone, so
        // closeView('sb') returns -1.
        relayed[0].onResult("click");
        ShadowLooper.idleMainLooper();
        relayed[0].onResult("dismiss");
        assertTrue(lua("out = out .. UI.closeView('sb')").startsWith("sb1 nil nil nil;-1 "));
    }

    @Test
    public void localSnackbarsButtonAndDismissalReachLua() throws Exception {
        // With no IMain, the snackbar is a local view in the decor, shown for 50 ms.
        lua(NOTE + "UI.showSnackbar(note, 'sb1', '已断开', '重连', 'sb', 50)");
        assertEquals("已断开", ((TextView) decor.findViewById(R.id.snack_content)).getText().toString());
        decor.findViewById(R.id.snack_btn).performClick();
        // Waits up to 200 rounds of 10 ms for the snackbar to remove itself.
        for (int i = 0; i < 200 && decor.findViewById(R.id.snack_btn) != null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, decor.findViewById(R.id.snack_btn));
        assertTrue(lua("out = out .. UI.closeView('sb')").startsWith("sb1 nil nil nil;-1 "));
    }

    private static AlertDialog click(int button) {
        // Clicks the given button of the latest dialog, then runs the work it posted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void dialogsAnswerLuaAsTheirParametersSay() throws Exception {
        // The positive button answers the first callback with 0. The negative button calls the
        // last argument, here a function that tags the answer 'fail', with -1 cancel.
        lua(NOTE + "UI.showDialog(note, 'ok', '标题', '说明', '确定', true, 'd', '取消', note)");
        assertEquals("标题", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        lua("UI.showDialog(note, 'ok', '标题', '说明', '确定', true, 'd', '取消', function(c, code, err) note('fail', code, err) end)");
        click(DialogInterface.BUTTON_NEGATIVE);
        // The resume-order dialog answers its URL on positive and cancel on negative.
        lua("UI.showResumeOrder(note, 'order', 'r', '有未完成的订单', '继续支付?', '放弃', 'http://127.0.0.1/o')");
        click(DialogInterface.BUTTON_POSITIVE);
        lua("UI.showResumeOrder(note, 'order', 'r', '有未完成的订单', '继续支付?', '放弃', 'u')");
        click(DialogInterface.BUTTON_NEGATIVE);
        // The video dialog is still showing at 4 seconds, then closes itself at the given 5 and
        // answers 0.
        lua("UI.showVideo(note, 'video', '看视频', '看完得奖励', 5)");
        AlertDialog video = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(video.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(video.isShowing());
        lua("UI.showVideo(note, 'video', '看视频', '看完得奖励', 5)");
        // Cancelling the second video answers -1 at once, and the next 5 seconds add no further
        // answer.
        click(DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // ev is empty because none of these dialogs sent an event to main.
        assertEquals("ok 0 nil nil;fail -1 cancel nil;order 0 nil http://127.0.0.1/o;order -1 cancel nil;"
                + "video 0 nil nil;video -1 cancel nil; | ", lua(""));

        lua("UI.showVisionControl('vc')");
        AlertDialog rest = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(rest.isShowing());
        lua("UI.closeView('vc')");
        assertFalse(rest.isShowing());
        // After the question dialog's positive click, its id is gone and closeView returns -1.
        lua("UI.showAnswerQuestion({}, '答题', '1+1=?', 'q1')");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lua("out = '' .. UI.closeView('q1')").startsWith("-1 "));
    }

    @Test
    public void deniedPermissionWithGoSettingIsAnsweredWhenTheUserComesBackFromSettings() throws Exception {
        lua(NOTE + "Common.requestPermissionAsync(note, 'files', 'to save', 2, true)");
        ActivityController<TransRequestPermissionsActivity> page = Robolectric.buildActivity(TransRequestPermissionsActivity.class, nextStarted()).setup();
        ((ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // the permission dialog pauses the page; the page resumes after the result, and settings opens
        page.pause().get().onRequestPermissionsResult(shadowOf(page.get()).getLastRequestedPermission().requestCode, null, new int[]{-1, -1});
        // Resuming straight after the result does not finish the page, because settings has just
        // been opened.
        page.resume();
        assertFalse(page.get().isFinishing());
        // The full return from settings (stop, restart, resume) finishes the page and answers Lua
        // with the denial.
        page.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isFinishing());
        assertTrue(lua(""), lua("").startsWith("files -1 permission denied nil;"));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Writes a file into the web cache under the script path, keyed by host and path.
     */
    private static File cached(String path, String text) throws Exception {
        File file = new File(BundleManager.getInstance().getScriptPath(), "web/" + path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes());
        out.close();
        return file;
    }

    @Test
    public void webPageIsKeptByItsIdAndDrivenThroughLua() throws Exception {
        // This config, with X5 not ready, returns 0 and starts WebSystemPortActivity for page id
        // p1.
        assertEquals(0, ui.showFullScreenWeb("{\"orientation\":1,\"android_webview_core\":1}", "http://127.0.0.1:9/p", "p1")[0]);
        Intent intent = nextStarted();
        assertEquals(WebSystemPortActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebSystemPortActivity> controller = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup();
        WebSystemPortActivity page = controller.get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, "http://127.0.0.1:9/p", null);
        // A load error shows the network tip toast without an icon, and sends web_error to Lua, as
        // the final ev check shows.
        client.onReceivedError(web, -2, "down", "http://127.0.0.1:9/p");
        assertEquals("网络异常，请稍后重试 icon " + View.GONE, toast());
        // The cache is looked up by host and path without the port. a.js is served with a
        // JavaScript MIME type. b.js is not cached, so null lets the WebView fetch it.
        cached("127.0.0.1/js/a.js", "var a;");
        assertTrue(client.shouldInterceptRequest(web, "http://127.0.0.1:9/js/a.js").getMimeType().endsWith("/javascript"));
        assertEquals(null, client.shouldInterceptRequest(web, "http://127.0.0.1:9/js/b.js"));

        lua("UI.showLoading('加载中', 'p1')");
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading_view).getVisibility());
        // Loading and web events address the page by its id p1. btn_style 2 hides the close
        // button.
        lua("UI.closeLoading('p1') UI.sendWebEvent('change_web_extra', 'p1', '{\"btn_style\":2}')");
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_close).getVisibility());
        // Callbacks and events reach the page as javascript: URLs with an encoded payload.
        // callbackWithRaw instead passes the JSON as a quoted string with its quotes escaped.
        lua("UI.sendWebCallback('p1', 'cb7', '{}')");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("javascript:WVJBCallbacks['cb7']('e30=')"));
        lua("UI.sendWebEvent('coins', 'p1', '5')");
        assertEquals("javascript:bugoBridge.run('coins', 'NQ==')", shadowOf(web).getLastEvaluatedJavascript());
        page.callbackWithRaw("cb8", "{\"msg\":\"it's\"}");
        assertEquals("javascript:WVJBCallbacks['cb8'](\"{\\\"msg\\\":\\\"it's\\\"}\")", shadowOf(web).getLastEvaluatedJavascript());
        // a payment page opening WeChat where WeChat is not installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));

        // back, when the extra keeps it from closing the page, goes to Lua, which closes the page
        lua("UI.sendWebEvent('change_web_extra', 'p1', '{\"btn_style\":1,\"android_close_by_back\":false}')");
        // Back goes to Lua as /ui/backpress, and Lua closes the page. The final ev check lists
        // what reached main in order: statistics, the load error, back and backpress, then close
        // events.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        page.findViewById(R.id.btn_close).performClick();
        controller.pause().stop().destroy();
        assertTrue(lua(""), lua("").endsWith(" | /g/statistics;web_error;/g/back;/ui/backpress;/g/close;/ui/close;"));

        // error paths: an unknown view, an empty url, a page started without a url
        assertEquals(-1, ui.closeView("nothing")[0]);
        // An empty URL is refused with -1.
        assertEquals(-1, ui.showFullScreenWeb("", "", "p2")[0]);
        // A page started without a URL finishes in onCreate.
        assertTrue(Robolectric.buildActivity(WebSystemPortActivity.class, new Intent()).create().get().isFinishing());

        // a page opened with offline mode off reads nothing from the web cache
        BaseWebActivity.launch(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/p", false, "p3", null);
        // This launch opens WebSystemLandActivity. Its client serves nothing from the cache, even
        // though a.js is still cached.
        web = Robolectric.buildActivity(WebSystemLandActivity.class, nextStarted()).setup().get().findViewById(R.id.webview);
        assertEquals(null, shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://127.0.0.1:9/js/a.js"));
    }

    @Test
    public void x5PageOpensWhenX5IsReadyAndItsBridgeReachesLua() throws Exception {
        // X5 readiness is set only around the call and reset in finally, so other tests get the
        // system WebView.
        BugoSDK.getInstance().setX5Ready(true);
        try {
            lua("UI.showFullScreenWeb('{\"orientation\":1,\"android_webview_core\":1}', 'http://127.0.0.1:9/x', 'x5')");
        } finally {
            BugoSDK.getInstance().setX5Ready(false);
        }
        Intent intent = nextStarted();
        assertEquals(WebTBSPortActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebTBSPortActivity.class, intent).setup().get();
        // The X5 page wraps its WebView in a container. Under Robolectric the child is an
        // android.webkit.WebView.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://127.0.0.1:9/x", null);
        cached("127.0.0.1/x.css", "p{}");
        // CSS is served as text/css, and the page never allows mixed content.
        assertEquals("text/css", client.shouldInterceptRequest(web, "http://127.0.0.1:9/x.css").getMimeType());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));

        ((BugoJs) shadowOf(web).getJavascriptInterface("bugo")).call("close", "{}", null);
        // The bridge's close call finishes the page once the looper runs, and close reaches Lua.
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(lua(""), lua("").endsWith(" | /g/statistics;close;"));
    }

    @Test
    public void loginPageOpensAndBackThroughLuaClosesItAndCancelsTheLogin() {
        // The host login opens the web page with page id login.
        login();
        Intent intent = nextStarted();
        assertEquals("login", intent.getStringExtra("param_page_id"));
        ActivityController<WebSystemPortActivity> page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup();

        // Back closes the login page. Destroying it answers the host with a single code 1 line and
        // frees the id, so closeView returns -1.
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(SdkLua.heard.toString(), SdkLua.heard.toString().matches("[^\n]*\"code\":1[^\n]*\n"));
        assertEquals(-1, ui.closeView("login")[0]);
    }

    /** Runs posted work until the page got the answer to its call id; returns the last script the page ran. */
    private static String answered(android.webkit.WebView web, String id) throws InterruptedException {
        // Waits, up to 200 rounds of 25 ms, until the last script the page ran mentions the call
        // id. It returns that script.
        for (int i = 0; i < 200 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("'" + id + "'"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void loginPageSmsLoginThroughTheBridgeEndsInLoginSuccess() throws Exception {
        String host = NEConfig.HTTPS_HOST;
        NEConfig.HTTPS_HOST = SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(AppUtil.readBytes(ex.getRequestBody()), "UTF-8");
                String path = ex.getRequestURI().getPath();
                // The same replies as the account test, plus an ssn in the login answer.
                byte[] reply = (path.endsWith("initMobApp.do") ? "{\"id\":\"i1\",\"key\":\"k1\"}"
                        : path.endsWith("sendSmsCode.do") ? "{}" : body.contains("code=1234") ? "{\"username\":\"u\",\"ssn\":\"s\",\"token\":\"t9\"}" : "").getBytes();
                ex.sendResponseHeaders(reply.length > 0 ? 200 : 412, reply.length > 0 ? reply.length : -1);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        try {
            login();
            Activity page = Robolectric.buildActivity(WebSystemPortActivity.class, nextStarted()).setup().get();
            android.webkit.WebView web = page.findViewById(R.id.webview);
            BugoJs bugo = (BugoJs) shadowOf(web).getJavascriptInterface("bugo");

            // The code request is answered to c0 through WVJBCallbacks with an encoded result.
            bugo.call("request_sms_code", "{\"phone\":\"13800000000\"}", "c0");
            assertEquals("javascript:WVJBCallbacks['c0']('eyJjb2RlIjowfQ==')", answered(web, "c0"));
            // Wrong code: the page gets an answer, the host hears nothing, the page stays open and
            // a tip toast with an icon shows.
            bugo.call("sms_login", "{\"phone\":\"13800000000\",\"code\":\"0000\"}", "c1");
            assertTrue(answered(web, "c1").contains("WVJBCallbacks['c1']"));
            assertEquals("", SdkLua.heard.toString());
            assertFalse(page.isFinishing());
            assertTrue(toast(), toast().endsWith("icon " + View.VISIBLE));

            // Right code: the host hears a code 0 message and the page finishes.
            bugo.call("sms_login", "{\"phone\":\"13800000000\",\"code\":\"1234\"}", "c2");
            assertTrue(SdkLua.waitFor("t9"), SdkLua.heard.toString().startsWith("{\"code\":0"));
            assertTrue(page.isFinishing());
        } finally {
            NEConfig.HTTPS_HOST = host;
        }
    }

    @Test
    public void loginPageWeChatLoginEndsInLoginSuccessAndWithoutWeChatShowsATip() throws Exception {
        login();
        Activity page = Robolectric.buildActivity(WebSystemPortActivity.class, nextStarted()).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        BugoJs bugo = (BugoJs) shadowOf(web).getJavascriptInterface("bugo");
        // WeChat is not installed, so a tip toast shows and w1 still gets an answer.
        bugo.call("wx_login", "{}", "w1");
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装微信 icon " + View.VISIBLE, toast());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("WVJBCallbacks['w1']"));

        // WeChat installed (its package with its signing certificate), then its answer reaches WXEntryActivity
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The signing certificate comes from a private constant in the WeChat SDK, read by
        // reflection.
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        bugo.call("wx_login", "{}", "w2");
        ShadowLooper.idleMainLooper();
        // Drains Robolectric's record of started activities, so that answerFromWeChat reads the
        // intent its own answer starts.
        while (nextStarted() != null) {
            // the request WeChat takes
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        // A default response has errCode 0 (OK), so the host hears code 0 with the WeChat code and
        // the page finishes.
        SdkLua.answerFromWeChat(resp);
        assertEquals("{\"code\":0,\"data\":{\"wechat_code\":\"wx-code-1\"}}\n", SdkLua.heard.toString());
        assertTrue(page.isFinishing());
    }
}
