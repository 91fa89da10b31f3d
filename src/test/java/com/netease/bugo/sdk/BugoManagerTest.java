/*
 * Robolectric tests that drive the SDK end to end through its Unity adapter and public API. Each
 * test resets the BugoManager singleton, calls init with an Activity, and checks what reaches
 * UnityPlayer.received, the answers list of the BugoCallback, and the request bodies that a
 * loopback HTTP server records. The same server answers the update manifest, the bundle zip and
 * the crash-report endpoint, whose address is passed through a system property. Asynchronous work
 * is awaited by polling in waitFor while idling the main looper, and cachedScript plants Lua files
 * in the app's files directory.
 */
package com.netease.bugo.sdk;

import android.app.Activity;
import android.content.Intent;

import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoDebugCallback;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BugoManagerTest {
    private Activity activity;
    private HttpServer server;
    private final StringBuffer posted = new StringBuffer();
    private final List<String> answers = new ArrayList<>();
    private final BugoCallback callback = new BugoCallback() {
        @Override
        public void onGetMessage(String message) {
            answers.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // BugoManager keeps a static instance; clearing it by reflection lets each test start from
        // a fresh init, and lets errorPaths do so again by calling setUp.
        Field instance = BugoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Unity messages and the update URL are static too, so they are cleared between tests.
        UnityPlayer.received.clear();
        BundleManager.setUpdateUrl(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Host.OnBugo becomes the Unity target of SDK messages, which is why assertions look for
        // that prefix.
        BugoUnityAdapter.registerCallback("Host", "OnBugo");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // The crash URL is a JVM-wide property, so it must not carry over into the next test.
        System.clearProperty("androidcrashhandler.url");
    }

    private String unity() {
        return UnityPlayer.received.toString();
    }

    private void waitFor(String text) throws InterruptedException {
        // Polls up to 400 times at 25 ms (about ten seconds) across Unity messages, posted bodies
        // and callback answers together; idling the main looper each round lets work posted from
        // background threads run.
        for (int i = 0; i < 400 && !(unity() + posted + answers).contains(text); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The failure message lists all three sources, which shows what did arrive.
        assertTrue(text + " not in " + unity() + posted + answers, (unity() + posted + answers).contains(text));
    }

    private void cachedScript(String name, String text) throws Exception {
        // A main.lua written here is what init loads, as
        // luaErrorsAreReportedAndDebugReachesTheHost and errorPaths show.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bugo/scripts/" + name + ".lua");
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** A loopback server: path -> body; every request body is appended to posted. */
    private String serve(final String path, final byte[] body) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free loopback port, and one server is reused for every
            // path of a test.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Every request body is appended, including empty ones, so posted ends up holding
                // the multipart forms of the crash reports.
                posted.append(new String(com.netease.bugo.sdk.util.AppUtil.readBytes(ex.getRequestBody()), "UTF-8"));
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void crashServer() throws Exception {
        // Crash reports go to a /crash context that answers with an empty body.
        System.setProperty("androidcrashhandler.url", serve("/crash", new byte[0]));
    }

    @Test
    public void hostInitParsesConfigAndLuaAnswersThroughUnity() throws Exception {
        BugoUnityAdapter.init(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(1, UnityPlayer.received.size());
        // Code 1 is the init result, whose data carries the parsed config, such as its app_id.
        assertTrue(unity(), unity().startsWith("[Host.OnBugo: {\"code\":1,\"data\":{"));
        assertTrue(unity(), unity().contains("\"app_id\":\"differencesfarm\""));
    }

    @Test
    public void loginBeforeInitIsHeldThenASavedUserLogsIn() throws Exception {
        BugoUnityAdapter.init(activity);
        OutputStream out = new FileOutputStream(FileUtils.getDeviceWritableRootPath() + "/users");
        out.write("{\"name\":\"ann\"}".getBytes());
        out.close();
        BugoUnityAdapter.login("Host", "OnLogin");
        // Until the main looper runs, the login is held and nothing reaches Unity; after idling,
        // the init message comes first and the login answer second.
        assertTrue(unity(), UnityPlayer.received.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(2, UnityPlayer.received.size());
        assertEquals("Host.OnLogin: {\"code\":0,\"data\":{\"name\":\"ann\"}}", UnityPlayer.received.get(1));
        // login's own target is answered with no registered callback
        BugoUnityAdapter.registerCallback(null, null);
        BugoUnityAdapter.login("Host", "OnLogin");
        ShadowLooper.idleMainLooper();
        assertEquals(unity(), 3, UnityPlayer.received.size());
        assertEquals(UnityPlayer.received.get(1), UnityPlayer.received.get(2));
    }

    @Test
    public void apiCallsReachLuaAndItsAnswersReachCallbacksAndHandler() throws Exception {
        BugoUnityAdapter.init(activity);
        ShadowLooper.idleMainLooper();
        BugoApi.auth(1, callback);
        BugoApi.call("get_user", null, callback);
        BugoApi.show();
        BugoApi.showMarket();
        BugoApi.rate();
        // Only auth and call answer through the callback, so exactly two answers arrive.
        assertEquals(answers.toString(), 2, answers.size());
        // No WeChat app is installed under Robolectric, so auth answers with that message.
        assertTrue(answers.get(0), answers.get(0).contains("WeChat is not installed"));
        assertTrue(answers.get(1), answers.get(1).startsWith("{\"code\":0"));
        // Page openings reach Unity as code 2 for home and code 3 for market.
        assertTrue(unity(), unity().contains("{\"code\":2,\"data\":{\"page\":\"home\"}}"));
        assertTrue(unity(), unity().contains("{\"code\":3,\"data\":{\"page\":\"market\"}}"));
        List<String> pages = new ArrayList<>();
        Intent page;
        while ((page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            pages.add(page.getStringExtra("param_page_id"));
        }
        // The expected list runs in the reverse of the call order show, showMarket, rate.
        assertEquals("[rate, market, home]", pages.toString());
    }

    @Test
    public void hotUpdateInstallsANewerBundleWhoseScriptsWin() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("main.lua"));
        zos.write("if ... == 'init' then Game.sendEvent(9, 'bundle ' .. sdk_version) end".getBytes());
        zos.putNextEntry(new ZipEntry("padding.txt"));
        // The zip holds the new main.lua plus 64 KiB of zeros in padding.txt.
        zos.write(new byte[64 * 1024]);
        zos.close();
        String bundle = serve("/bundle.zip", zip.toByteArray());
        crashServer();
        // The update check answers version 5 with the bundle URL, so the download and install
        // happen during init.
        BundleManager.setUpdateUrl(serve("/latest", ("{\"version\":5,\"url\":\"" + bundle + "\"}").getBytes()));

        BugoUnityAdapter.init(activity);
        // The new main.lua answers init with event 9 carrying sdk_version, so the text bundle 5
        // shows that its scripts run in place of the asset ones.
        waitFor("bundle 5");
        // A code 4 message with a total reaches Unity during the download.
        assertTrue(unity(), unity().contains("{\"code\":4,\"data\":{\"total\":"));
        assertTrue(new File(BundleManager.getInstance().getScriptPath(), "main.lua").exists());
        BugoManager.reportOtherError("after update");
        waitFor("after update");
        // The client_v field of the crash form carries 1.0.1(5), the version followed by the
        // installed bundle number.
        assertTrue(posted.toString(), posted.toString().contains("name=\"client_v\"\r\n\r\n1.0.1(5)"));
    }

    @Test
    public void withNoNewerBundleInitStillFollowsOnTheAssets() throws Exception {
        // Version 1 is not newer, so the unused URL is never fetched and the script path has
        // nothing to list.
        BundleManager.setUpdateUrl(serve("/latest", "{\"version\":1,\"url\":\"unused\"}".getBytes()));
        BugoUnityAdapter.init(activity);
        // Code 1 still arrives, from the asset scripts.
        waitFor("\"code\":1,");
        assertTrue(posted.toString(), new File(BundleManager.getInstance().getScriptPath()).listFiles() == null);
    }

    @Test
    public void luaErrorsAreReportedAndDebugReachesTheHost() throws Exception {
        crashServer();
        final List<String> debug = new ArrayList<>();
        BugoApi.setDebug(new BugoDebugCallback() {
            @Override
            public void onDebug(String method) {
                debug.add(method);
            }
        });
        // The planted main prints and calls bugo_debug on init, raises an error on sdk_show, and
        // raises one later from a delayed callback on sdk_market.
        cachedScript("main", "local e = ...\n"
                + "if e == 'init' then print('hello') bugo_debug('dbg', 7) end\n"
                + "if e == 'sdk_show' then error('boom') end\n"
                + "if e == 'sdk_market' then Common.delayAsync(function(ctx) error('late ' .. ctx.n) end, {n = 3}, 1) end\n");
        BugoUnityAdapter.init(activity);
        ShadowLooper.idleMainLooper();
        // The bugo_debug name and argument reach the host as one string in this form.
        assertEquals("[dbg  ,  7  ,  ]", debug.toString());
        BugoApi.show();
        waitFor("boom");
        // A Lua error goes out as a crash report with error_type script and a file part.
        assertTrue(posted.toString(), posted.toString().contains("name=\"error_type\"\r\n\r\nscript"));
        assertTrue(posted.toString(), posted.toString().contains("filename=\""));
        BugoApi.showMarket();
        // The delayed error is reported too, with the context value 3 in its message.
        waitFor("late 3");
    }

    @Test
    public void errorPaths() throws Exception {
        BugoUnityAdapter.init(activity);
        ShadowLooper.idleMainLooper();
        // An event that no script handles answers -1 with a message naming the event.
        assertArrayEquals(new Object[]{-1.0, "unhandled event nope"}, BugoManager.getInstance().dispatchEvent("nope", null));

        // A main.lua that does not compile makes the next init throw, with the script name in the
        // message.
        cachedScript("main", "return = 1");
        // Calling setUp again resets the singleton, so the next init loads the broken script.
        setUp();
        try {
            BugoUnityAdapter.init(activity);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("main"));
        }
    }
}
