/*
 * Runs HttpExecutor against one loopback HttpServer handler whose path picks the reply: /echo
 * gives 200 with a UTF-8 body, /moved gives 302 to /echo, /slow sleeps 1.5 s, and anything else
 * gives 404. The handler keeps the last exchange and request body, which each test inspects once
 * execute has returned. The tests cover header merging from config, executor and request,
 * case-insensitive response headers, form bodies in a chosen charset, gzip-compressed JSON
 * entities, redirect and read-timeout settings, and the error paths for a 404, a non-HTTP scheme
 * and a null URL.
 */
package com.netease.urs.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server thread and read by the test only after execute returns, when the
     * handler has already run.
     */
    private HttpExchange last;
    private byte[] lastBody;

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                last = ex;
                lastBody = read(ex.getRequestBody());
                String path = ex.getRequestURI().getPath();
                // 1500 ms is longer than the 300 ms read timeout in configReachesConnection.
                if (path.equals("/slow")) {
                    try { Thread.sleep(1500); } catch (InterruptedException e) { }
                } else if (path.equals("/moved")) {
                    ex.getResponseHeaders().add("Location", "/echo");
                }
                // 200 for /echo, 302 for /moved, 404 otherwise.
                int code = path.equals("/echo") ? 200 : path.equals("/moved") ? 302 : 404;
                // Two values under one lowercase name, for the case-insensitive lookups in
                // getSendsAllHeadersAndReadsResponse.
                ex.getResponseHeaders().add("chead", "v1");
                ex.getResponseHeaders().add("chead", "v2");
                ex.getResponseHeaders().add("Content-Type", "text/plain");
                // Non-ASCII text checks that the response is decoded with the given charset.
                byte[] out = (code == 200 ? "hello 你好" : "nope").getBytes("utf-8");
                ex.sendResponseHeaders(code, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Reads until -1 without closing the stream; the caller owns it.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void getSendsAllHeadersAndReadsResponse() throws Exception {
        // Config, executor and request headers are each expected to reach the server.
        HttpExecutor executor = new HttpConfig().addHeader("X-Conf", "c").newExecutor();
        executor.addExtraHeaders(Arrays.<Header>asList(new BasicHttpHeader("X-Extra", "e")));
        HttpGet get = new HttpGet(base + "/echo?q=1");
        get.addHeader(new BasicHttpHeader("X-Req", "r"));

        HttpResponse response = executor.execute(get);

        assertEquals("GET", last.getRequestMethod());
        assertEquals("c", last.getRequestHeaders().getFirst("X-Conf"));
        assertEquals("e", last.getRequestHeaders().getFirst("X-Extra"));
        assertEquals("r", last.getRequestHeaders().getFirst("X-Req"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("OK", response.getStatusLine().getReasonPhrase());
        // Looked up as "CHEAD", so header names are expected to match regardless of case.
        assertEquals("v1", response.getFirstHeader("CHEAD").getValue());
        assertEquals(2, response.getHeaders("chead").size());
        // Found by contains despite the different case of "Chead".
        assertTrue(response.getAllHeaders().contains(new BasicHttpHeader("Chead", "v2")));
        assertEquals("hello 你好", response.getResponseAsString("utf-8"));
        response.close();
    }

    @Test
    public void postsFormInCharsetAndCompressedJson() throws Exception {
        HttpConfig config = new HttpConfig().setCharset("GBK");
        List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"),
                new BasicNameValuePair("b", "天气 好"));
        HttpPost post = new HttpPost(base + "/echo");
        post.setHttpEntity(new UrlEncodedFormEntity(form, config.getCharset()));
        HttpResponse response = config.newExecutor().execute(post);
        assertEquals("POST", last.getRequestMethod());
        // The server decodes with GBK, and the value matches URLEncoder's GBK form, so the entity
        // encodes in that charset.
        assertEquals("a=1&b=" + URLEncoder.encode("天气 好", "GBK"), new String(lastBody, "GBK"));
        // getEntity is the raw body stream, decoded here by hand.
        assertEquals("hello 你好", new String(read(response.getEntity()), "utf-8"));

        JsonEntity json = new JsonEntity(new ValueSource() {
            @Override
            public String getValue() {
                return "{\"k\":\"值\"}";
            }
        });
        json.enableCompress(new StreamTransformer() {
            @Override
            public void transfer(InputStream in, OutputStream out) {
                try {
                    GZIPOutputStream gz = new GZIPOutputStream(out);
                    gz.write(read(in));
                    // finish, not close, so the executor's output stream stays open after the gzip
                    // trailer.
                    gz.finish();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        post = new HttpPost(base + "/echo");
        post.setHttpEntity(json);
        new HttpExecutor().execute(post).close();
        // The server received gzip bytes; unzipping restores the JSON.
        byte[] unzipped = read(new GZIPInputStream(new java.io.ByteArrayInputStream(lastBody)));
        assertEquals("{\"k\":\"值\"}", new String(unzipped, "utf-8"));
    }

    @Test
    public void configReachesConnection() throws Exception {
        // With redirects off, the 302 comes back instead of /echo; the 300 ms read timeout must
        // fire on /slow.
        HttpConfig config = new HttpConfig().setFollowRedirects(false).setReadTimeout(300);
        HttpResponse response = config.newExecutor().execute(new HttpGet(base + "/moved"));
        assertEquals(302, response.getStatusLine().getStatusCode());
        try {
            config.newExecutor().execute(new HttpGet(base + "/slow"));
            fail();
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void errorPaths() throws Exception {
        // A 404 is returned as a response, not thrown, and its body stays readable.
        HttpResponse response = new HttpExecutor().execute(new HttpGet(base + "/missing"));
        assertEquals(404, response.getStatusLine().getStatusCode());
        assertEquals("nope", response.getResponseAsString("utf-8"));
        try {
            // A non-HTTP scheme is rejected with UnsupportedOperationException.
            new HttpExecutor().execute(new HttpGet("ftp://127.0.0.1/file"));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        HttpGet get = new HttpGet(base);
        // With no URL, execute throws HttpIOException.
        get.setURL(null);
        try {
            new HttpExecutor().execute(get);
            fail();
        } catch (HttpIOException expected) {
        }
    }
}
