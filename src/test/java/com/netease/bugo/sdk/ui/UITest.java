package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.loginapi.NEConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UITest {
    private UI ui;

    @Before
    public void setUp() throws Exception {
        Field instance = BugoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BundleManager.setUpdateUrl(null);
        BugoUnityAdapter.init(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLooper.idleMainLooper();
        ui = BugoManager.getInstance().getUI();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webPageIsKeptByItsIdAndDrivenThroughIt() {
        assertEquals(0, ui.showFullScreenWeb("{\"orientation\":1}", "http://127.0.0.1:9/p", "p1")[0]);
        Intent intent = nextStarted();
        assertEquals(WebSystemPortActivity.class.getName(), intent.getComponent().getClassName());
        WebSystemPortActivity page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup().get();

        ui.sendWebEvent("change_web_extra", "p1", "{\"btn_style\":2}");
        assertEquals(View.GONE, page.findViewById(R.id.btn_close).getVisibility());
        ui.sendWebCallback("p1", "cb7", "{}");
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
                .getLastEvaluatedJavascript().startsWith("javascript:WVJBCallbacks['cb7']"));

        assertEquals(0, ui.closeView("p1")[0]);
        assertTrue(page.isFinishing());
        assertEquals(-1, ui.closeView("nothing")[0]);
        assertEquals(-1, ui.showFullScreenWeb("", "", "p2")[0]);
    }

    @Test
    public void loginPageOpensAndBackThroughLuaClosesItAndCancelsTheLogin() {
        final List<String> answers = new ArrayList<>();
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                answers.add(message);
            }
        });
        Intent intent = nextStarted();
        assertEquals("login", intent.getStringExtra("param_page_id"));
        ActivityController<WebSystemPortActivity> page = Robolectric.buildActivity(WebSystemPortActivity.class, intent).setup();

        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"code\":1"));
        assertEquals(-1, ui.closeView("login")[0]);
    }

    private static void waitFor(List<String> seen, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !seen.toString().contains(text); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text + " not in " + seen, seen.toString().contains(text));
    }

    @Test
    public void loginPageSmsLoginThroughTheBridgeEndsInLoginSuccess() throws Exception {
        HttpServer urs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        urs.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = new String(AppUtil.readBytes(ex.getRequestBody()), "UTF-8");
                String path = ex.getRequestURI().getPath();
                byte[] reply = (path.endsWith("initMobApp.do") ? "{\"id\":\"i1\",\"key\":\"k1\"}"
                        : body.contains("code=1234") ? "{\"username\":\"u\",\"ssn\":\"s\",\"token\":\"t9\"}" : "").getBytes();
                ex.sendResponseHeaders(reply.length > 0 ? 200 : 412, reply.length > 0 ? reply.length : -1);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        urs.start();
        String host = NEConfig.HTTPS_HOST;
        NEConfig.HTTPS_HOST = "http://127.0.0.1:" + urs.getAddress().getPort();
        try {
            final List<String> answers = new ArrayList<>();
            BugoApi.login(new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    answers.add(message);
                }
            });
            Activity page = Robolectric.buildActivity(WebSystemPortActivity.class, nextStarted()).setup().get();
            android.webkit.WebView web = page.findViewById(R.id.webview);
            BugoJs bugo = (BugoJs) shadowOf(web).getJavascriptInterface("bugo");

            bugo.call("sms_login", "{\"phone\":\"13800000000\",\"code\":\"0000\"}", "c1");
            for (int i = 0; i < 200 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("'c1'"); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("WVJBCallbacks['c1']"));
            assertTrue(answers.isEmpty());
            assertTrue(!page.isFinishing());

            bugo.call("sms_login", "{\"phone\":\"13800000000\",\"code\":\"1234\"}", "c2");
            waitFor(answers, "t9");
            assertTrue(answers.get(0), answers.get(0).startsWith("{\"code\":0"));
            assertTrue(page.isFinishing());
        } finally {
            NEConfig.HTTPS_HOST = host;
            urs.stop(0);
        }
    }
}
