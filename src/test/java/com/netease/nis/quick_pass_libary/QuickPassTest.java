/*
 * Exercises QuickPass.getToken end to end under Robolectric, against a loopback HttpServer that
 * plays the pre-check, operator and AuthnHelper endpoints. setUp points QuickPass and AuthnHelper
 * at that server and installs a JVM-wide ProxySelector. The selector records every non-loopback
 * URI and routes it to a local proxy that answers 502. Handlers reply with volatile answer fields
 * that each test fills before calling. Results land on a blocking queue polled with timeouts,
 * because getToken answers asynchronously. An optional latch parks the pre-check handler to force
 * client timeouts, and tearDown releases it before restoring the selector and stopping both
 * servers.
 */
package com.netease.nis.quick_pass_libary;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.NetworkUtils;
import com.netease.nis.quick_pass_libary.utils.ReflectUtils;
import com.netease.nis.quick_pass_libary.utils.urs.CommonUtil;
import com.netease.nis.quick_pass_libary.utils.urs.CryptoUtil;
import com.netease.nis.quick_pass_libary.utils.urs.ServerUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs the Network shadow for every test, so a request bound to a handed-over
 * cellular Network still reaches the loopback server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuickPassTest.ShadowCellularNetwork.class)
public class QuickPassTest {
    /** The cellular network the system hands over; here its connections go out as any other. */
    @Implements(Network.class)
    public static class ShadowCellularNetwork extends ShadowNetwork {
        @Implementation
        protected URLConnection openConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }

    /**
     * Passed as appKey and also used to decrypt the pre-check params, so the tests expect the
     * library to encrypt its query with the appKey; a non-hex key instead fails with -2.
     */
    static final String KEY = "000102030405060708090a0b0c0d0e0f";
    /**
     * Eleven digits; the seven-digit "1380000" is expected to be rejected with -3.
     */
    static final String MOBILE = "13800000000";

    private HttpServer server;
    private String base;
    /**
     * Volatile because the test thread writes the answers and reads preParams/cmQuery while server
     * threads do the opposite; preParams holds the decrypted query or, on failure, the exception
     * text.
     */
    private volatile String preAnswer, opAnswer, cmAnswer, preParams, cmQuery;
    /**
     * When set, the pre-check handler waits on it for up to 5 s before answering, giving a short
     * client timeout time to fire first.
     */
    private volatile CountDownLatch hold;
    /**
     * Each answer as "ok:<value>" or "<code>:<message>", so asserts can check a prefix or the
     * whole string.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Step names, "code message" results and an "op" entry per operator hit, in arrival order;
     * synchronized since several threads append.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * URIs of every non-loopback request, as seen by the ProxySelector; awaitLogPosts compares it
     * with the log URL.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private ProxySelector savedSelector;
    private ServerSocket proxy;
    private Application app;
    private ConnectivityManager cm;

    private final QuickPassTokenListener listener = new QuickPassTokenListener() {
        public void onSuccess(String token) {
            results.add("ok:" + token);
        }

        public void onError(int code, String message) {
            results.add(code + ":" + message);
        }
    };

    /**
     * Same string format as listener, for the HttpUtil helpers called directly in
     * mobileNetworkHelpers.
     */
    private final HttpUtil.ResponseCallBack callBack = new HttpUtil.ResponseCallBack() {
        public void onSuccess(String result) {
            results.add("ok:" + result);
        }

        public void onError(int code, String msg) {
            results.add(code + ":" + msg);
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, which base is then built from.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/yd/login/client/preCheck.do", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    String q = ex.getRequestURI().getQuery();
                    // Seven is the length of "params="; a missing query or bad cipher text throws
                    // and is caught below, so the test sees the error text instead of a dead
                    // handler.
                    preParams = CryptoUtil.decrypt(q.substring(q.indexOf("params=") + 7), KEY);
                    if (hold != null) hold.await(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    preParams = e.toString();
                }
                // Replies even after a hold, so a timed-out request still gets a late answer that
                // the client must ignore.
                answer(ex, preAnswer);
            }
        });
        server.createContext("/op", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                events.add("op");
                answer(ex, opAnswer);
            }
        });
        server.createContext("/cm", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                cmQuery = ex.getRequestURI().getQuery();
                answer(ex, cmAnswer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        QuickPass.setUrsHost(base);
        AuthnHelper.serverUrl = base + "/cm";
        // The log address is fixed in ServerUrl.LOG: note where posts go, and send them to a loopback
        // proxy that refuses the tunnel (a proxy that cannot be reached would let the JDK go direct).
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = proxy.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // Drains the request head up to the blank line before replying, so the
                        // client has finished writing.
                        for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) ;
                        // The accept loop ends when tearDown closes the socket and accept throws;
                        // that exception is swallowed.
                        s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                        s.close();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        // The default selector is process-wide, so it is saved here and restored in tearDown to
        // keep it from leaking into other tests.
        savedSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Loopback goes direct so the fake endpoints are reached without being recorded.
                if ("127.0.0.1".equals(uri.getHost())) return Collections.singletonList(Proxy.NO_PROXY);
                posted.add(uri.toString());
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every test starts on mobile data; Wi-Fi cases switch it themselves.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        // Frees a handler still parked on the latch so it does not linger up to 5 s past the test.
        if (hold != null) hold.countDown();
        ProxySelector.setDefault(savedSelector);
        try {
            proxy.close();
        } catch (IOException e) {
        }
        server.stop(0);
    }

    /**
     * Always status 200 with the UTF-8 byte length; a null body throws here, so any endpoint a
     * test reaches needs its answer set first.
     */
    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    /**
     * Replaces the active NetworkInfo with a connected one of the given type; TYPE_WIFI drives
     * both the -6 rejection and the cellular-request path.
     */
    void network(int type) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Replaces the app's requested permissions with exactly the one named, so each test grants
     * only what it lists.
     */
    TelephonyManager phone(String permission) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{permission};
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Builds a successful pre-check answer (result 201) for operator type ot and its URL; the
     * fixed cm-id/cm-key reappear as the /cm query on the ot 2 path.
     */
    void preCheck(int ot, String url) {
        preAnswer = "{\"result\":201,\"ot\":" + ot + ",\"url\":\"" + url + "\",\"appId\":\"cm-id\",\"appKey\":\"cm-key\"}";
    }

    /**
     * A fresh instance whose ExecuteListener appends steps and results to events.
     */
    QuickPass quickPass() {
        QuickPass qp = new QuickPass(app);
        qp.setExecuteListener(new QuickPass.ExecuteListener() {
            public void onStep(Step step) {
                events.add(step.name());
            }

            public void onResult(int code, String message) {
                events.add(code + " " + message);
            }
        });
        return qp;
    }

    String token(QuickPass qp, String appId, String appKey, String mobile) throws InterruptedException {
        qp.getToken(appId, appKey, mobile, listener);
        // Null when nothing arrives within 5 s.
        return results.poll(5, TimeUnit.SECONDS);
    }

    String token(String mobile) throws Exception {
        return token(quickPass(), "app-id", KEY, mobile);
    }

    /**
     * Results come back as hex; this turns them into bytes and a default-charset String holding
     * JSON.
     */
    static String unhex(String hex) {
        byte[] b = CryptoUtil.hexToBytes(hex);
        return new String(b);
    }

    /**
     * Waits up to 100 × 50 ms = 5 s for n posts, then compares the whole list, so an extra post
     * that has already arrived also fails.
     */
    void awaitLogPosts(int n) throws InterruptedException {
        for (int i = 0; i < 100 && posted.size() < n; i++) Thread.sleep(50);
        assertEquals(Collections.nCopies(n, ServerUrl.LOG.getUrl()), posted);
    }

    @Test
    public void getTokenOnMobileDataForEachOperator() throws Exception {
        TelephonyManager tm = phone("android.permission.READ_PHONE_STATE");
        shadowOf(tm).setSubscriberId("imsi-1");
        shadowOf(tm).setDeviceId("imei-1");
        preCheck(1, base + "/op");
        opAnswer = "{\"result\":0,\"data\":\"ctcc-code\"}";
        // substring(3) drops "ok:"; the rest is hex-encoded JSON with accessToken, imsi and imei.
        JSONObject got = new JSONObject(unhex(token(MOBILE).substring(3)));
        assertEquals("ctcc-code", got.getString("accessToken"));
        assertEquals("imsi-1 imei-1", got.getString("imsi") + " " + got.getString("imei"));
        assertTrue(preParams, preParams.contains("mobile=" + MOBILE) && preParams.contains("envType=1"));
        // Expected order: the PRE_DATA step, its 200 result, GET_TOKEN, the operator request, then
        // the final 200.
        assertEquals("[PRE_DATA, 200 success, GET_TOKEN, op, 200 success]", events.toString());
        awaitLogPosts(1);

        preCheck(3, base + "/op");
        opAnswer = "{\"result\":0,\"code\":\"cucc-code\"}";
        got = new JSONObject(unhex(token(MOBILE).substring(3)));
        // For ot 3 the accessToken is itself hex-encoded JSON whose "code" carries the operator
        // value.
        assertEquals("cucc-code", new JSONObject(unhex(got.getString("accessToken"))).getString("code"));
        awaitLogPosts(2);

        // ot 2 with an empty URL: the token comes from the AuthnHelper endpoint (/cm), not from a
        // returned URL.
        preCheck(2, "");
        cmAnswer = "{\"token\":\"cmcc-token\"}";
        got = new JSONObject(unhex(token(MOBILE).substring(3)));
        assertEquals("cmcc-token", got.getString("accessToken"));
        assertEquals("appId=cm-id&appKey=cm-key", cmQuery);
        awaitLogPosts(3);
    }

    @Test
    public void operatorTokenGoesOverMobileNetworkWhenWifiIsOn() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        TelephonyManager tm = phone("android.permission.CHANGE_NETWORK_STATE");
        // Registers the same shadow for the default data subscription, so a per-subscription
        // lookup also sees data enabled.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(true);
        preCheck(1, base + "/op");
        opAnswer = "{\"result\":0,\"data\":\"ctcc-code\"}";
        QuickPass qp = quickPass();
        qp.getToken("app-id", KEY, MOBILE, listener);
        // Waits up to 5 s for the network request to register; until the callback fires, the token
        // request stays parked.
        for (int i = 0; i < 100 && shadowOf(cm).getNetworkCallbacks().isEmpty(); i++) Thread.sleep(50);
        // GET_TOKEN was reached but the operator was not yet called, showing the request waits for
        // the cellular network.
        assertTrue(events.toString(), events.contains("GET_TOKEN") && !events.contains("op"));
        // The system hands over the cellular network.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        String result = results.poll(5, TimeUnit.SECONDS);
        assertEquals("ctcc-code", new JSONObject(unhex(result.substring(3))).getString("accessToken"));
        awaitLogPosts(1);

        // Wi-Fi off again: the next token comes straight over the mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        // Same instance: a parked earlier request must not block a second one.
        result = token(qp, "app-id", KEY, MOBILE);
        assertTrue(String.valueOf(result), result != null && result.startsWith("ok:"));
        awaitLogPosts(2);
    }

    @Test
    public void timeoutAnswersOnceAndIgnoresLateAnswers() throws Exception {
        // Set before the call so the pre-check handler is held past the client timeout.
        hold = new CountDownLatch(1);
        preCheck(1, base + "/op");
        opAnswer = "{\"result\":0,\"data\":\"late\"}";
        QuickPass qp = quickPass();
        qp.setTimeout(200);
        // The -5 answer arrives while the handler is still held, well inside the 5 s poll.
        assertTrue(token(qp, "app-id", KEY, MOBILE).startsWith("-5:"));
        hold.countDown();
        // After release, the late pre-check answer must not produce a second result.
        assertNull(results.poll(1, TimeUnit.SECONDS));
        // Neither GET_TOKEN nor the operator call ran, so the flow stopped at the timeout.
        assertTrue(events.toString(), !events.contains("op") && !events.contains("GET_TOKEN"));
        // Later requests answer once: a bad input, and a CMCC entry without key (no timeout after it).
        assertTrue(token(qp, "", KEY, MOBILE).startsWith("-3:"));
        preAnswer = "{\"result\":201,\"ot\":2,\"url\":\"\",\"appId\":\"\",\"appKey\":\"\"}";
        assertTrue(token(qp, "app-id", KEY, MOBILE).startsWith("-3:"));
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void rejectsBadInputAndUnsupportedNetwork() throws Exception {
        assertTrue(token(quickPass(), "", KEY, MOBILE).startsWith("-3:"));
        assertTrue(token("1380000").startsWith("-3:"));
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi without CHANGE_NETWORK_STATE (setUp grants no permissions) is expected to give -6;
        // preParams still null shows no pre-check was sent.
        assertTrue(token(MOBILE).startsWith("-6:"));
        assertNull(preParams);
        // Exactly one log post across the three rejections.
        awaitLogPosts(1);
    }

    @Test
    public void reportsFailedPreCheckAndCmccAnswerWithoutToken() throws Exception {
        // A non-201 result becomes the error code, with the whole answer body as the message.
        preAnswer = "{\"result\":401}";
        assertEquals("401:" + preAnswer, token(MOBILE));
        preCheck(2, "");
        // An ot 2 answer without a token maps resultCode/resultDesc to code and message.
        cmAnswer = "{\"resultCode\":103101,\"resultDesc\":\"bad sign\"}";
        assertEquals("103101:bad sign", token(MOBILE));
        awaitLogPosts(1);
    }

    @Test
    public void aFailedStartDoesNotBlockTheNextRequest() throws Exception {
        QuickPass qp = quickPass();
        // A -2 failure on this instance must leave it able to reach the pre-check on the next
        // call.
        assertTrue(token(qp, "app-id", "not-hex", MOBILE).startsWith("-2:"));
        preAnswer = "{\"result\":401}";
        assertEquals("401:" + preAnswer, token(qp, "app-id", KEY, MOBILE));
    }

    @Test
    public void mobileNetworkHelpers() throws Exception {
        // Registers a network callback; once it reports a network, the process is expected to be
        // bound to it.
        NetworkUtils.bindProcessToMobileNetwork(app);
        Network cell = ShadowNetwork.newInstance(1);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(cell);
        assertEquals(cell, cm.getBoundNetworkForProcess());
        // API 21 opens the request on the cellular network.
        opAnswer = "op-answer";
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static shared by all tests, so it is forced to 21 only inside try and
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            HttpUtil.doGetRequestByMobileNet(app, base + "/op", callBack, null);
            shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(cell);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Plain poll without waiting: the answer is expected to be queued already when onAvailable
        // returns.
        assertEquals("ok:op-answer", results.poll());
        // With no network, closeWifi gives up after a while.
        shadowOf(cm).setActiveNetworkInfo(null);
        // On its own thread because closeWifi is expected to block while it waits for a network.
        new Thread() {
            public void run() {
                HttpUtil.closeWifi(app, base + "/op", callBack);
            }
        }.start();
        // Waits up to 8 s; String.valueOf turns a missing answer into "null" so the assert fails
        // with a message instead of throwing.
        assertEquals("10004", String.valueOf(results.poll(8, TimeUnit.SECONDS)).split(":")[0]);
        // Reflection finds methods taking an interface or a boolean.
        assertEquals(Boolean.TRUE, ReflectUtils.invokeMethod("abc", "contains", "b"));
        BitSet bits = new BitSet();
        ReflectUtils.invokeMethod(bits, "set", 3, true);
        assertTrue(bits.get(3));
    }

    @Test
    public void appendQueryKeepsTheQueryAfterAnExistingOne() {
        // An existing query means the new pair is joined with "&", not a second "?".
        assertEquals("http://h/p?a=1&b=2", CommonUtil.appendQuery("http://h/p?a=1", Collections.singletonMap("b", "2")));
    }
}
