/*
 * Loopback HTTP server for tests that records every request's method, path, raw query, headers and
 * UTF-8 body. It answers from a per-path reply table, or with 404 and an empty body for any path
 * not in the table. An optional gate latch holds each request until the count reaches zero, so a
 * test can show that several calls were in flight at once. idleUntil drives the Robolectric main
 * looper so that callbacks posted to the main thread run while a test waits.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Test stand-in for the URS server: a loopback server answering each path with a set reply. */
public class UrsServer implements HttpHandler {
    public static class Req {
        public String method, path, query, body;
        public Headers headers;
        /** true when the request met the other one at the gate */
        public boolean together;
    }

    /** When set, each request waits (at most 2 s) until the latch is counted down to 0. */
    public volatile CountDownLatch gate;

    /**
     * Handler threads append while tests read, so a copy-on-write list is used.
     */
    public final List<Req> requests = new CopyOnWriteArrayList<Req>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<String, Object[]>();
    private final HttpServer server;
    public final String base;

    public UrsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        // A cached pool gives each request its own thread. Without it, one request blocked at the
        // gate would keep the next from arriving, and neither would report together.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** headers: name, value, ... */
    public void reply(String path, int status, String body, String... headers) {
        // A later call for the same path replaces the earlier reply. Header pairs are added in the
        // order given.
        replies.put(path, new Object[]{status, body, headers});
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.query = ex.getRequestURI().getRawQuery();
        r.headers = ex.getRequestHeaders();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        // The whole request body is read before the reply is sent, so tests can compare it in
        // full.
        for (int c; (c = in.read()) != -1;) {
            out.write(c);
        }
        r.body = out.toString("utf-8");
        requests.add(r);
        // Each request counts down once and then waits. With a latch of 2, two concurrent requests
        // both see zero and get together=true. A lone request waits the full 2 s and gets false.
        if (gate != null) {
            gate.countDown();
            try {
                r.together = gate.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        Object[] reply = replies.get(r.path);
        if (reply == null) {
            reply = new Object[]{404, "", new String[0]};
        }
        String[] h = (String[]) reply[2];
        for (int i = 0; i < h.length; i += 2) {
            ex.getResponseHeaders().add(h[i], h[i + 1]);
        }
        // The length is taken from the UTF-8 bytes, not the characters, so Content-Length matches
        // what is written.
        byte[] b = ((String) reply[1]).getBytes("utf-8");
        ex.sendResponseHeaders((Integer) reply[0], b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** Runs the main looper until done[0] is set (at most 5 s). */
    public static void idleUntil(boolean[] done) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep give about 5 s. The sleep gives worker threads
        // time to post their results to the looper.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callback not reached", done[0]);
    }
}
