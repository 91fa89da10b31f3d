/*
 * Runs one QuickPass.getToken against an HttpServer on loopback, whose pre-check handler decrypts
 * and prints the request's params and answers with a URL back on the same server, where a second
 * handler returns the operator's data. A loopback ServerSocket serves as an HTTP proxy, and a
 * JVM-wide ProxySelector sends every non-loopback URI to it, so the result log's post only prints
 * its request line and gets a 502. The Robolectric ConnectivityManager shadow reports a connected
 * mobile network. The token listener hands its answer to a queue that the test thread waits on,
 * and the finally block restores the selector and closes both servers.
 */
package com.netease.nis.quick_pass_libary;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.nis.quick_pass_libary.utils.urs.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * QuickPass one-tap login against a loopback server: the server answers the pre-check (China Telecom,
 * with its operator URL) and serves the operator URL; the phone is on mobile data.
 * Run: mvn -B test -Dtest=QuickPassExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPassExample {
    /**
     * The same key is passed to getToken and used by the server to decrypt the pre-check params,
     * so both sides must keep it identical.
     */
    static final String APP_KEY = "009e604a6e419cd6a010ed980eea3d8a";

    @Test
    public void getToken() throws Exception {
        // Port 0 takes any free port; base is then built from the port actually bound, before the
        // handlers that embed it are made.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/yd/login/client/preCheck.do", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String q = ex.getRequestURI().getQuery();
                // Any failure here, including a missing query or one without params=, is only
                // printed, and the reply below is still sent.
                try {
                    System.out.println("server: pre-check params = "
                            + CryptoUtil.decrypt(q.substring(q.indexOf("params=") + 7), APP_KEY));
                } catch (Exception e) {
                    System.out.println("server: cannot read params: " + e);
                }
                // The url points at base, so the operator step comes back to this same loopback
                // server rather than going out.
                send(ex, "{\"result\":201,\"ot\":1,\"url\":\"" + base + "/ctcc/token\"}");
            }
        });
        server.createContext("/ctcc/token", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                System.out.println("server: operator token asked");
                send(ex, "{\"result\":0,\"data\":\"ctcc-access-code-42\"}");
            }
        });
        server.start();
        // The result log goes to the fixed address in ServerUrl.LOG. Keep it off the net: a loopback
        // proxy shows what was asked of it and refuses the tunnel.
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        // The loop ends only when proxy.close() in the finally block makes accept
                        // throw, which the empty catch turns into a quiet end of the thread.
                        Socket s = proxy.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        System.out.println("result log: the post asked the proxy for \"" + in.readLine() + "\"");
                        // Reads and drops the header lines up to the blank line, so the 502 is
                        // written only after the whole request head has arrived.
                        for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) ;
                        s.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
                        s.close();
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Loopback URIs go direct, which keeps the pre-check and operator calls on the
                // HttpServer instead of routing them into the refusing proxy.
                if ("127.0.0.1".equals(uri.getHost())) return Collections.singletonList(Proxy.NO_PROXY);
                System.out.println("result log posted to " + uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The shadow's active network is a connected TYPE_MOBILE one, which is what the class
            // comment means by the phone being on mobile data.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

            // Points QuickPass at the loopback server, so the pre-check request lands on the
            // handler registered for preCheck.do above.
            QuickPass.setUrsHost(base);
            QuickPass quickPass = new QuickPass(app);
            quickPass.setExecuteListener(new QuickPass.ExecuteListener() {
                public void onStep(Step step) {
                    System.out.println("step: " + step);
                }

                public void onResult(int resultCode, String message) {
                    System.out.println("result: " + resultCode + " " + message);
                }
            });
            // The listener may be called on another thread; the queue carries its one message back
            // to the test thread.
            final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
            quickPass.getToken("example-app", APP_KEY, "13800000000", new QuickPassTokenListener() {
                public void onSuccess(String accessToken) {
                    // The access token is read as hex and its bytes printed as text next to it.
                    got.add("onSuccess: " + accessToken + "\n  decoded: " + new String(CryptoUtil.hexToBytes(accessToken)));
                }

                public void onError(int errorCode, String errorMessage) {
                    got.add("onError: " + errorCode + " " + errorMessage);
                }
            });
            // poll gives up after 15 seconds and returns null, so a listener that never fires
            // prints "listener null" rather than hanging.
            System.out.println("listener " + got.poll(15, TimeUnit.SECONDS));
            // Leaves half a second for output that comes after the listener, such as the result
            // log post, before the finally block closes the proxy and server.
            Thread.sleep(500);
        } finally {
            // ProxySelector.setDefault is JVM-wide, so the saved selector must come back even when
            // the test throws.
            ProxySelector.setDefault(saved);
            proxy.close();
            server.stop(0);
        }
    }

    /**
     * The Content-Length is the UTF-8 byte count, not the character count, and closing the body
     * stream finishes the exchange.
     */
    static void send(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
