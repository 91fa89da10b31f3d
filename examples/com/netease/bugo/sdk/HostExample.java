package com.netease.bugo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.ui.activity.WebSystemPortActivity;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.loginapi.NEConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host (the Unity game) starting the Bugo SDK through BugoUnityAdapter, as the game's
 * activity does; it prints what the UnityPlayer stand-in receives. Then a player with no saved
 * user logs in on the SDK's login page (URS stood in on loopback).
 * Run: mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's activity: starts the SDK, names the game object that receives its events, logs in. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BugoUnityAdapter.init(this);
            BugoUnityAdapter.registerCallback("BugoReceiver", "OnBugoEvent");
            // asked before init is done: held, then answered after "init"
            BugoUnityAdapter.login("BugoReceiver", "OnLogin");
        }
    }

    @Test
    public void run() throws Exception {
        // a player who logged in before on this device (the login page saves the user so)
        FileOutputStream users = new FileOutputStream(FileUtils.getDeviceWritableRootPath() + "/users");
        users.write("{\"user\":\"player@163.com\",\"token\":\"t-123\"}".getBytes());
        users.close();

        System.out.println("== host starts: init, registerCallback, login");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        print();

        System.out.println("== auth(WeChat), show, showMarket");
        BugoUnityAdapter.auth(1, "BugoReceiver", "OnAuth");
        BugoUnityAdapter.show();
        BugoUnityAdapter.showMarket();
        ShadowLooper.idleMainLooper();
        print();
        Intent page;
        while ((page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("page opened: " + page.getComponent().getShortClassName() + " " + page.getStringExtra("param_url"));
        }

        System.out.println("== no saved user: login opens the login page; the player logs in with an SMS code");
        new File(FileUtils.getDeviceWritableRootPath() + "/users").delete();
        HttpServer urs = ursServer();
        String ursHost = NEConfig.HTTPS_HOST;
        NEConfig.HTTPS_HOST = "http://127.0.0.1:" + urs.getAddress().getPort();
        try {
            BugoUnityAdapter.login("BugoReceiver", "OnLogin");
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("page opened: " + page.getComponent().getShortClassName() + " " + page.getStringExtra("param_url"));
            Activity login = Robolectric.buildActivity(WebSystemPortActivity.class, page).setup().get();
            WebView web = login.findViewById(R.id.webview);
            BugoJs bugo = (BugoJs) shadowOf(web).getJavascriptInterface("bugo");
            // what the page's script does on "获取验证码", then twice on "登录" (a wrong code, then the right one)
            pageCall(web, bugo, "request_sms_code", "{\"phone\":\"13800000000\"}", "cb1");
            pageCall(web, bugo, "sms_login", "{\"phone\":\"13800000000\",\"code\":\"0000\"}", "cb2");
            TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.textView1);
            System.out.println("tip shown: " + tip.getText() + "; page still open: " + !login.isFinishing());
            pageCall(web, bugo, "sms_login", "{\"phone\":\"13800000000\",\"code\":\"1234\"}", "cb3");
            System.out.println("page closed: " + login.isFinishing());
            print();
        } finally {
            NEConfig.HTTPS_HOST = ursHost;
            urs.stop(0);
        }
        game.finish();
    }

    /** The page's bugo.call(method, param, callbackId); prints the answer the page's callback gets. */
    private static void pageCall(WebView web, BugoJs bugo, String method, String param, String callbackId) throws Exception {
        System.out.println("page -> bugo.call(" + method + ", " + param + ")");
        bugo.call(method, param, callbackId);
        String script = null;
        for (int i = 0; i < 400 && (script == null || !script.contains("'" + callbackId + "'")); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            script = shadowOf(web).getLastEvaluatedJavascript();
        }
        String base64 = script.substring(script.lastIndexOf("('") + 2, script.length() - 2);
        System.out.println("page <- " + callbackId + " " + new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
    }

    /** The URS server on loopback: app init, SMS code, and login with the code 1234. */
    private static HttpServer ursServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String body = new String(AppUtil.readBytes(ex.getRequestBody()), "UTF-8");
                String path = ex.getRequestURI().getPath();
                byte[] reply = (path.endsWith("initMobApp.do") ? "{\"id\":\"i1\",\"key\":\"k1\"}"
                        : path.endsWith("sendSmsCode.do") ? "{}"
                        : body.contains("code=1234") ? "{\"username\":\"13800000000\",\"token\":\"t-456\"}" : "").getBytes();
                ex.sendResponseHeaders(reply.length > 0 ? 200 : 412, reply.length > 0 ? reply.length : -1);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void print() {
        for (String message : UnityPlayer.received) {
            System.out.println("UnityPlayer <- " + message);
        }
        UnityPlayer.received.clear();
    }
}
