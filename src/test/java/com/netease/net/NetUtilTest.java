/*
 * Tests the HTTP helper against a loopback server whose handler stores the method, URI, Host,
 * Range and body of the last request in fields. It answers by path: 404 for "/missing", a 302 to
 * "/file" for "/redir", a one-second delay for "/slow", and "hello" otherwise, with 206 when a
 * Range header arrived. A Recorder response handler logs header and content calls in order, so
 * tests can check what the helper passed on. tearDown resets the global oversea setting.
 */
package com.netease.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.netease.download.config.ConfigManager;
import com.netease.report.ReportInfo;
import com.netease.report.ReportKeys;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private HttpServer server;
    private String base;
    private String method, uri, host, range, body;

    /** Records what NetUtil hands to the handler, in order. */
    private static class Recorder implements ResponseHandler {
        final List<String> calls = new ArrayList<String>();
        /**
         * When set, processContent throws it, which simulates a failure while the body is being
         * read.
         */
        IOException fail;

        @Override
        public void processHeader(Map<String, List<String>> headers, int responseCode, String url) {
            calls.add("header " + responseCode);
        }

        @Override
        public Object processContent(InputStream is) throws IOException {
            if (fail != null) {
                throw fail;
            }
            calls.add("content " + NetUtil.readStream(is));
            return true;
        }
    }

    private final HttpHandler handler = new HttpHandler() {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            uri = ex.getRequestURI().toString();
            host = ex.getRequestHeaders().getFirst("Host");
            range = ex.getRequestHeaders().getFirst("Range");
            body = NetUtil.readStream(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            // Any Range header turns the answer into 206, so tests can tell whether the helper
            // sent one.
            int code = range != null ? 206 : 200;
            byte[] out = "hello".getBytes("UTF-8");
            if (path.equals("/missing")) {
                code = 404;
                out = "no such file".getBytes("UTF-8");
            } else if (path.equals("/redir")) {
                ex.getResponseHeaders().add("Location", base + "/file");
                code = 302;
            } else if (path.equals("/slow")) {
                try {
                    // The delay exceeds the read timeout set in the error test; if the thread is
                    // interrupted, the handler returns without answering.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }
    };

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ConfigManager.getInstance().setOversea(null);
    }

    @Test
    public void requestSendsParamsRangeAndHostThenHandsOnHeadersAndContent() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("a", "1");
        params.put("b", "2");
        Map<String, String> headers = new HashMap<String, String>();
        // START and END become the request header "Range: bytes=5-9".
        headers.put("START", "5");
        headers.put("END", "9");
        headers.put("Host", "cdn.vendor.example");
        Recorder r = new Recorder();
        assertEquals(0, NetUtil.request(base + "/file", params, "GET", headers, r));
        assertEquals(Arrays.asList("header 206", "content hello"), r.calls);
        assertEquals("/file?a=1&b=2", uri);
        assertEquals("bytes=5-9", range);
        assertEquals("cdn.vendor.example", host);

        // Host is set only for an IP address
        String byName = base.replace("127.0.0.1", "localhost");
        assertEquals(0, NetUtil.httpRequest(byName + "/file", null, "GET", headers, new Recorder()));
        assertEquals(byName.substring(7), host);
        // POST: the params go in the body
        assertEquals(0, NetUtil.httpRequest(base + "/file", params, "POST", null, new Recorder()));
        assertEquals("POST /file a=1&b=2", method + " " + uri + " " + body);
    }

    @Test
    public void simpleHttpRequestFollowsRedirectAndMapsHostOversea() throws IOException {
        // With oversea set to "2", the helper replaces the given Host with its overseas
        // counterpart.
        ConfigManager.getInstance().setOversea("2");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Host", "cdn.vendor.example");
        Recorder r = new Recorder();
        assertEquals(true, NetUtil.simpleHttpRequest(base + "/redir", null, "GET", headers, r));
        // The redirect is followed, so the recorded fields come from the second request, to
        // "/file".
        assertEquals("/file", uri);
        assertEquals("cdn.overseas.example", host);
        assertEquals(Arrays.asList("header 200", "content hello"), r.calls);
    }

    @Test
    public void httpsRequestTalksToLoopbackTlsServer() throws Exception {
        // Deleted first because keytool refuses to add an alias that already exists in the store.
        File store = new File(System.getProperty("java.io.tmpdir"), "netutil-test.p12");
        store.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        // A self-signed RSA key whose subject and IP SAN name the loopback address, so hostname
        // checks on the loopback URL succeed.
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "t",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same keystore lets the client accept the self-signed certificate.
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", handler);
        https.start();
        // The default socket factory is process-wide, so it is restored in finally for the other
        // tests.
        SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Recorder r = new Recorder();
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/file";
            assertEquals(0, NetUtil.request(url, null, "GET", null, r));
            assertEquals(Arrays.asList("header 200", "content hello"), r.calls);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(old);
            https.stop(0);
        }
    }

    @Test
    public void errorPathsGiveNetUtilsCodes() throws IOException {
        Recorder r = new Recorder();
        // An unknown scheme returns 11 before any connection is made.
        assertEquals(11, NetUtil.request("httpx://127.0.0.1/file", null, "GET", null, r));

        // A 404 returns 1, and the response body is stored as the report's error message.
        assertEquals(1, NetUtil.request(base + "/missing", null, "GET", null, r));
        assertEquals("no such file", ReportInfo.getInstance().extraInfo.get(ReportKeys.ERROR_MESSAGE));

        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        free.close();
        assertEquals(1, NetUtil.request("http://127.0.0.1:" + free.getLocalPort() + "/", null, "GET", null, r));

        Map<String, String> headers = new HashMap<String, String>();
        // A 300 ms read timeout against the handler's one-second delay.
        headers.put("READ_TIMEOUT_TIME", "300");
        assertEquals(1, NetUtil.request(base + "/slow", null, "GET", headers, r));
        // The refused connection and the timeout each reach the handler as header 408.
        assertEquals(Arrays.asList("header 404", "header 408", "header 408"), r.calls);

        r.fail = new SocketException("reset");
        // An IOException thrown while processing content returns 13.
        assertEquals(13, NetUtil.request(base + "/file", null, "GET", null, r));
    }

    @Test
    public void getLocalIpAndReadStream() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With Wi-Fi enabled, the helper returns the Wi-Fi connection's address.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        assertEquals("192.168.1.23", NetUtil.getLocalIp(context));
        wifi.setWifiEnabled(false);
        String ip = NetUtil.getLocalIp(context);
        assertTrue(ip, ip.equals("127.0.0.1") || !InetAddress.getByName(ip).isLoopbackAddress());

        // A 3000-character input checks that readStream returns the whole stream intact.
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        assertEquals(new String(text), NetUtil.readStream(new ByteArrayInputStream(new String(text).getBytes())));
    }
}
