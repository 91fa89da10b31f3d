/*
 * Robolectric tests of the Lua Network module, run through the SdkLua harness. Each test calls
 * SdkLua.start and serves a loopback HTTP handler or a silent socket. It then runs Lua that calls
 * Network methods with rec as the callback, waits for a label, and matches the lines recorded in
 * SdkLua.seen. The tests cover each HTTP method with headers and body, malformed input, refused
 * and offline requests, the connectivity state, a read timeout, and an error status with no body.
 */
package com.netease.bugo.sdk.Network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.bugo.sdk.SdkLua;
import com.netease.bugo.sdk.util.AppUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void eachMethodSendsHeadersAndBodyAndTheCallbackGetsTheBytes() throws Exception {
        // Android's HttpURLConnection takes PATCH; the JDK's needs it added to its method list
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        // The methods field is static final, so the new array is written through Unsafe at the
        // field's static offset instead of with Field.set.
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
        unsafe.putObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods),
                new String[]{"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"});
        SdkLua.start();
        String url = SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] reply = (ex.getRequestMethod() + "," + ex.getRequestHeaders().getFirst("X-A") + ","
                        + new String(AppUtil.readBytes(ex.getRequestBody()))).getBytes();
                // Only / answers 200; the x path gets 404 with the same echoed body.
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/") ? 200 : 404, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            }
        }) + "/";
        // The first rec records the value getAsync itself returns, expected as 0 nil at the start
        // of the log; the loop calls postAsync, putAsync, patchAsync and deleteAsync with bodies
        // such as bpost.
        SdkLua.run("local u, h = '" + url + "', '{\"X-A\":\"h\"}'\n"
                + "rec(Network.getAsync(rec, 'get', u, h))\n"
                + "for _, m in ipairs({'post', 'put', 'patch', 'delete'}) do Network[m .. 'Async'](rec, m, u, h, 'b' .. m) end\n"
                + "Network.getAsync(rec, 'missing', u .. 'x', nil)");
        SdkLua.waitFor("missing");
        // Each line reads label, status and error (nil on success, the reason phrase on 404), then
        // the echo of method, X-A header and body; the nil header table leaves X-A null.
        for (String m : new String[]{"get 200 nil GET,h,", "post 200 nil POST,h,bpost", "put 200 nil PUT,h,bput",
                "patch 200 nil PATCH,h,bpatch", "delete 200 nil DELETE,h,bdelete", "missing 404 Not Found GET,null,"}) {
            assertTrue(SdkLua.seen(), SdkLua.seen().contains(m + "\n"));
        }
        assertTrue(SdkLua.seen(), SdkLua.seen().startsWith("0 nil\n"));
    }

    @Test
    public void errorsAndNetworkState() throws Exception {
        SdkLua.start();
        // A URL with no protocol and headers that are not JSON each fail at once with -1; port 1
        // on loopback refuses the connection, which is reported as -2001.
        SdkLua.run("rec(Network.getAsync(rec, 'x', 'nope', nil)) rec(Network.postAsync(rec, 'x', 'http://127.0.0.1:1/', '{bad', ''))\n"
                + "rec(Network.getCurrentNetworkState()) Network.getAsync(rec, 'refused', 'http://127.0.0.1:1/', nil)");
        SdkLua.waitFor("refused -2001 ");
        // With no active network, the state reads 0 and a request fails with -2002.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SdkLua.run("rec(Network.getCurrentNetworkState()) Network.getAsync(rec, 'offline', 'http://127.0.0.1:1/', nil)");
        String seen = SdkLua.waitFor("offline -2002 ");
        // The state reads 2 while connected and 0 after the network is removed.
        assertTrue(seen, seen.matches("-1 no protocol: nope\n-1 .+\n0 nil 2\nrefused -2001 .+\n0 nil 0\noffline -2002 .+\n"));
    }

    @Test
    public void aSilentServerTimesOutAndAnEmptyErrorKeepsItsStatus() throws Exception {
        SdkLua.start();
        String url = SdkLua.serve(new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // A length of -1 sends the 503 with no body.
                ex.sendResponseHeaders(503, -1);
                ex.close();
            }
        });
        // This socket is never accepted from, so the connection can open but no reply ever comes
        // and the read times out.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Network.timeoutMs is static, so it is lowered only for this test and restored in
        // finally.
        Network.timeoutMs = 500;
        try {
            SdkLua.run("Network.getAsync(rec, 'silent', 'http://127.0.0.1:" + silent.getLocalPort() + "/', nil)\n"
                    + "Network.getAsync(rec, 'empty', '" + url + "/', nil)");
            SdkLua.waitFor("empty");
        } finally {
            Network.timeoutMs = 60000;
            silent.close();
        }
        // The silent request fails first, with -2001 and the timeout message; the empty one keeps
        // status 503 and its reason phrase, with an empty body.
        assertEquals("silent -2001 Read timed out nil\nempty 503 Service Unavailable \n", SdkLua.seen());
    }
}
