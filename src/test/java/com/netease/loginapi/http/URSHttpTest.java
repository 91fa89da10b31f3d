/*
 * Exercises URSHttp's sync and async clients against UrsServer. The sync tests check how
 * parameters become a form body, a query string or a raw body, how reply headers and local-only
 * headers end up on the result, and which error codes the test expects for various failures. One
 * test drives HttpRetryHelper directly to check host swapping. The async tests point NEConfig
 * hosts or a default builder at the server, then idle the main looper until Cb has the expected
 * number of answers, checking progress hooks, minimum interval, parallel runs and cancellation.
 */
package com.netease.loginapi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.UrsServer;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.library.vo.SdkConfig;
import com.netease.loginapi.library.vo.UpdateConfigRequest;
import com.netease.loginapi.util.AsyncTaskBase;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.ValueSource;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class URSHttpTest {
    private UrsServer server;

    static class LoginParams implements Parameterizable, HeaderProvider {
        /**
         * Sent as the pair mobile=138, which syncReadsVoWithHeaders asserts as the POST body.
         */
        String mobile = "138";

        public boolean addNullValue() {
            return false;
        }

        /**
         * X-App is expected to reach the server. The header named by getLocalHeaderName("trace")
         * is expected only on the parsed result and never on the wire.
         */
        public Iterable<Header> getHeaders() {
            return Arrays.<Header>asList(new BasicHttpHeader("X-App", "farm"),
                    new BasicHttpHeader(URSHttp.getLocalHeaderName("trace"), "t9"));
        }
    }

    /** Records each answer as "ok:<result>:<from>:<on main thread>" or "error:<code>". */
    static class Cb implements AsyncHttpComms.AsyncCommsCallback {
        /**
         * Appended from the callbacks, and the recorded flag shows whether they ran on the main
         * looper. idleUntil polls done.
         */
        final List<String> got = new ArrayList<String>();
        final boolean[] done = {false};
        /**
         * The number of answers to wait for. A test that makes two calls sets it to 2.
         */
        int expected = 1;

        public void onSuccess(Object result, URSHttp.AsyncCommsBuilder b, int from, Object tag) {
            add("ok:" + result.getClass().getSimpleName() + ":" + from + ":"
                    + (Looper.myLooper() == Looper.getMainLooper()));
        }

        public void onError(URSException e, URSHttp.AsyncCommsBuilder b, int from, Object tag) {
            add("error:" + e.getCode());
        }

        void add(String s) {
            got.add(s);
            // done turns true only when the count equals expected exactly.
            done[0] = got.size() == expected;
        }
    }

    @Before
    public void setUp() throws IOException {
        URSdk.attach(RuntimeEnvironment.getApplication());
        server = new UrsServer();
    }

    @After
    public void tearDown() {
        // The default builder is static, so it is reset here to keep one test's parallel setup out
        // of the others.
        URSHttp.AsyncCommsBuilder.setDefaultAsyncCommsBuilder(null);
        server.stop();
    }

    @Test
    public void syncReadsVoWithHeaders() throws Exception {
        server.reply("/login", 200, "{\"ssn\":\"s1\",\"username\":\"u1\",\"token\":\"t1\"}", "X-Resp", "r");
        // want(RLogin.class) asks for the JSON reply to be parsed into that class. With POST, the
        // params object is sent as a form body.
        RLogin r = URSHttp.sync().want(RLogin.class).read(HttpMethod.POST, server.base + "/login", new LoginParams());
        assertEquals("u1", r.getUsername());
        assertEquals("t1", r.getToken());
        assertEquals("r", r.getFirstHeader("X-Resp").getValue());
        assertEquals("t9", r.getFirstHeader(URSHttp.getLocalHeaderName("trace")).getValue());
        UrsServer.Req req = server.requests.get(0);
        assertEquals("mobile=138", req.body);
        assertEquals("farm", req.headers.getFirst("X-App"));
        // The local header is copied onto the result but not sent, as the assertions here and
        // above show.
        assertNull(req.headers.getFirst(URSHttp.getLocalHeaderName("trace")));
    }

    @Test
    public void syncRawStringFromListAndValueSource() throws Exception {
        server.reply("/echo", 200, "plain");
        // On GET a list of pairs becomes the query string, and the space is form-encoded as '+'.
        String s = URSHttp.sync().wantString().read(HttpMethod.GET, server.base + "/echo",
                Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1 2")));
        assertEquals("plain", s);
        assertEquals("a=1+2", server.requests.get(0).query);
        // On POST a ValueSource's string is sent as the body unchanged.
        URSHttp.sync().wantString().read(HttpMethod.POST, server.base + "/echo", new ValueSource() {
            public String getValue() {
                return "{\"k\":1}";
            }
        });
        assertEquals("{\"k\":1}", server.requests.get(1).body);
    }

    /**
     * Returns the URSException code and fails the test if the call succeeds.
     */
    private int code(HttpMethod m, String path, Object params, Class<?> want) {
        try {
            URSHttp.sync().want(want).read(m, server.base + path, params);
        } catch (URSException e) {
            return e.getCode();
        }
        fail("no URSException");
        return 0;
    }

    @Test
    public void syncErrorPaths() {
        server.reply("/e500", 500, "boom");
        server.reply("/bad", 200, "{\"username\":\"u\"}");
        // The test expects 2016 for a 500 status, 1023 when the 200 body is read as RLogin, and
        // 1003 for a plain Object as params.
        assertEquals(2016, code(HttpMethod.GET, "/e500", null, String.class));
        assertEquals(1023, code(HttpMethod.GET, "/bad", null, RLogin.class));
        assertEquals(1003, code(HttpMethod.POST, "/bad", new Object(), RLogin.class));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next call end with 2002.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(2002, code(HttpMethod.GET, "/bad", null, RLogin.class));
        // Only the two GETs reached the server, so the 1003 and 2002 cases fail before any request
        // is sent.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void retriesOnlyThePrimaryHostOnItsBackups() throws Exception {
        HttpRetryHelper h = new HttpRetryHelper("primary.test", new String[]{"127.0.0.1"});
        HttpGet get = new HttpGet("http://primary.test:81/a?b=1");
        // A URSException is not retried. An IOException on the primary host is retried, and the
        // URL is rewritten to the backup host while the port, path and query are kept.
        assertFalse(h.canRetry(get, new URSException(0, 2016, "status")));
        assertTrue(h.canRetry(get, new IOException("down")));
        assertEquals("http://127.0.0.1:81/a?b=1", get.getURL().toString());
        // With the single backup used up, a second IOException is not retried and getRetryResult
        // reports false.
        assertFalse(h.canRetry(get, new IOException("down again")));
        assertFalse(h.getRetryResult());
        HttpGet local = new HttpGet("http://127.0.0.1/");
        // A request already on a host other than the primary is not retried.
        assertFalse(new HttpRetryHelper("primary.test", new String[]{"b"}).canRetry(local, new IOException()));
    }

    @Test
    public void asyncRunsPretaskProgressIntervalAndAnswersOnMainThread() throws Exception {
        NEConfig.HOST = server.base;
        // HTTPS_HOST points at port 1, so the success asserted below depends on the http protocol
        // chosen through setHttpProtocal.
        NEConfig.HTTPS_HOST = "http://127.0.0.1:1";
        NEConfig.setId("app-1");
        server.reply("/interfaces/updateConfig.do", 200, "{\"logEnabled\":true}");
        final List<String> progress = new ArrayList<String>();
        Cb cb = new Cb();
        // The start time checks setMinInterval(400). The answer must not come sooner than 400 ms,
        // even though the local server replies at once.
        long start = System.currentTimeMillis();
        ((AsyncHttpComms) URSHttp.async(URSAPI.UPDATE_CONFIG, cb).setHttpProtocal("http")
                .setURSAPIBuilder(new URSAPIBuilder().setMinInterval(400).setProgress(new Progress() {
                    public void onProgress() {
                        progress.add("start");
                    }

                    public void onDone(boolean success) {
                        progress.add("done:" + success);
                    }
                })).want(SdkConfig.class)).post("/interfaces/updateConfig.do", new UpdateConfigRequest());
        UrsServer.idleUntil(cb.done);
        assertTrue(System.currentTimeMillis() - start >= 400);
        assertEquals(Arrays.asList("ok:SdkConfig:4:true"), cb.got);
        // The progress hook fires before the request and reports done:true after the success.
        assertEquals(Arrays.asList("start", "done:true"), progress);
        // The id set on NEConfig is expected as the form body of the update request.
        assertEquals("id=app-1", server.requests.get(0).body);
    }

    @Test
    public void asyncDefaultBuilderRunsInParallel() throws Exception {
        // Once set as the default, this builder is used by the async(7, cb) calls below. It runs
        // in parallel mode and maps both http and https URLs onto the local server.
        URSHttp.AsyncCommsBuilder.setDefaultAsyncCommsBuilder(new URSHttp.AsyncCommsBuilder().parallel()
                .setURLBuilder(new URLBuilder() {
                    public String getHttpsURL(String url) {
                        return server.base + url;
                    }

                    public String getURL(String url) {
                        return server.base + url;
                    }
                }));
        // With a latch of 2, together is true for both requests only if both were held at the
        // server at the same time.
        server.gate = new CountDownLatch(2);
        server.reply("/gate", 200, "ok");
        Cb cb = new Cb();
        cb.expected = 2;
        ((AsyncHttpComms) URSHttp.async(7, cb).wantString()).get("/gate", new ArrayList<NameValuePair>());
        ((AsyncHttpComms) URSHttp.async(7, cb).wantString()).get("/gate", new ArrayList<NameValuePair>());
        UrsServer.idleUntil(cb.done);
        assertEquals(Arrays.asList("ok:String:7:true", "ok:String:7:true"), cb.got);
        assertTrue(server.requests.get(0).together && server.requests.get(1).together);
    }

    @Test
    public void cancelledTaskAnswers2015() throws Exception {
        NEConfig.HTTPS_HOST = server.base;
        server.gate = new CountDownLatch(2); // the server answers only after the cancel
        Cb cb = new Cb();
        // No id is passed here, and HTTPS_HOST above is what points the call at the server.
        Object comms = URSHttp.async(cb).wantString();
        ((AsyncHttpComms) comms).get("/any", new ArrayList<NameValuePair>());
        ((AsyncTaskBase<?, ?, ?>) comms).cancel(true);
        // This brings the count to zero, so a request held at the gate is answered at once instead
        // of after 2 s.
        server.gate.countDown();
        UrsServer.idleUntil(cb.done);
        // Only the cancel error is recorded, with no success answer.
        assertEquals(Arrays.asList("error:2015"), cb.got);
    }
}
