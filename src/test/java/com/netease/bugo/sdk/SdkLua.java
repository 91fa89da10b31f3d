/*
 * Starts the SDK in Robolectric the way a host does, and gives tests access to its Lua state.
 * start() stops old servers, clears heard, drops the manager singleton and inits the SDK again. It
 * then defines the Lua function rec, which appends its arguments to the global seen as one line.
 * run() compiles a chunk and calls it. seen() reads the global back. waitFor() pumps the main
 * looper until a text shows up in seen or heard. serve() starts loopback HTTP servers whose
 * handlers write into heard. recordWeChat, install and answerFromWeChat stand in for other apps.
 * Tests call start() first, so that rec exists and the Lua state is the one just created.
 */
package com.netease.bugo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.util.LuaUtils;
import com.netease.bugo.sdk.wechat.WeChatManager;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the SDK as the host does, runs Lua in its Lua state; Lua's rec(...) adds a line to seen(). */
public class SdkLua {
    /** What loopback servers and stand-ins got. */
    public static final StringBuffer heard = new StringBuffer();
    /**
     * Servers started by serve(), kept so the next start() can stop them.
     */
    private static final List<HttpServer> servers = new ArrayList<>();

    public static void start() throws Exception {
        // Stopping earlier servers frees their ports and keeps their handlers from writing into
        // heard after it is cleared.
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        heard.setLength(0);
        // Clearing the private singleton by reflection means the init below starts with no manager
        // from an earlier test.
        Field instance = BugoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BundleManager.setUpdateUrl(null);
        BugoUnityAdapter.init(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs work that init posted to the main looper before any Lua is run.
        ShadowLooper.idleMainLooper();
        // rec passes each argument through tostring, joins them with single spaces and ends the
        // line with a newline. table.pack keeps nils through t.n, so rec(0, nil) appends '0
        // nil\n'.
        run("seen = '' function rec(...) local t = table.pack(...) for i = 1, t.n do seen = seen .. tostring(t[i]) .. (i < t.n and ' ' or '\\n') end end");
    }

    /** A loopback server (stopped by the next start()); returns its address. */
    public static String serve(HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Reads BugoManager's private luaState by reflection from the current manager instance.
     */
    private static LuaState state() throws Exception {
        Field field = BugoManager.class.getDeclaredField("luaState");
        field.setAccessible(true);
        return (LuaState) field.get(BugoManager.getInstance());
    }

    public static Object[] run(String chunk) throws Exception {
        LuaState L = state();
        // LloadBuffer only compiles the chunk, naming it "test" for Lua's error messages. The
        // compiled function is taken off the stack as a LuaObject and popped, then called with no
        // arguments. Its return values come back as the array.
        L.LloadBuffer(chunk.getBytes("UTF-8"), "test");
        LuaObject function = L.getLuaObject(-1);
        L.pop(1);
        return LuaUtils.call(function, new Object[0]);
    }

    public static String seen() throws Exception {
        return String.valueOf(LuaUtils.getGlobal(state(), "seen"));
    }

    /** Runs posted work until text is in seen() or heard; returns seen(). */
    public static String waitFor(String text) throws Exception {
        // Up to 200 rounds of 25 ms, about 5 seconds. Each sleep lets server and worker threads
        // run. Each idle then runs what they posted to the main looper.
        for (int i = 0; i < 200 && !(seen() + heard).contains(text); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Fails with the text and both logs in the message when the time runs out.
        assertTrue(text + " not in " + seen() + heard, (seen() + heard).contains(text));
        return seen();
    }

    /** Stands in for an installed WeChat taking each request (the real API, with no WeChat here, still gets it). */
    public static List<BaseReq> recordWeChat() throws Exception {
        // The real API is kept, and every proxied method still calls it.
        final IWXAPI api = WeChatManager.getInstance().getApi();
        final List<BaseReq> sent = new ArrayList<>();
        Field field = WeChatManager.class.getDeclaredField("api");
        field.setAccessible(true);
        field.set(WeChatManager.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Each call goes to the real API first. For sendReq the request is also recorded
                // and true is returned, so the SDK treats it as taken.
                Object result = method.invoke(api, args);
                if (method.getName().equals("sendReq")) {
                    sent.add((BaseReq) args[0]);
                    return true;
                }
                return result;
            }
        }));
        // The list fills later, as the SDK sends requests. Tests read it after starting them.
        return sent;
    }

    /** Stands in for an installed app whose activity takes intent. */
    public static void install(Intent intent, String activity) {
        // Registers a resolve entry, so PackageManager queries for an equal intent find the given
        // activity in the intent's package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = intent.getPackage();
        info.activityInfo.name = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** WeChat's answer, as WeChat sends it, reaching WXEntryActivity. */
    public static void answerFromWeChat(BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds WeChat's reply: the response goes into a bundle addressed to this app, and the
        // WeChat SDK's channel sends it by starting an activity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // Robolectric records the started intent instead of launching it. The token extra is added
        // before the intent is delivered.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The resolved entry is an activity alias, so targetActivity names the class that is built
        // and run with the intent.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        Robolectric.buildActivity(Class.forName(info.targetActivity).asSubclass(Activity.class), intent).setup();
        // Lets work posted by the answer reach Lua before returning.
        ShadowLooper.idleMainLooper();
    }
}
