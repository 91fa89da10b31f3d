/*
 * Starts a local HTTP server that logs each request and replies to it, points HttpDemo at that
 * server through the httpdemo.host system property, and runs postDemo and then getDemo. Paths
 * under /rest/ get a JSON object wrapping the request body, and other paths get an echo line.
 * Every reply carries two values for the chead header.
 */
package com.netease.urs.android.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Runs HttpDemo's postDemo and getDemo against a demo server on 127.0.0.1 (the setting httpdemo.host points there).
 * mvn -B test -Dtest=HttpDemoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class HttpDemoExample {

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = read(ex.getRequestBody());
                System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " body: " + body);
                // The body is spliced in unquoted, so the reply is valid JSON only when the body
                // is JSON; for example, {"a":1} gives {"code":200,"received":{"a":1}}.
                String reply = ex.getRequestURI().getPath().startsWith("/rest/")
                        ? "{\"code\":200,\"received\":" + body + "}" : "echo: " + body;
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                // The two add calls give chead two values rather than replacing the first.
                ex.getResponseHeaders().add("chead", "first");
                ex.getResponseHeaders().add("chead", "second");
                byte[] out = reply.getBytes("utf-8");
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        server.start();
        try {
            // Host and port only, with no scheme, and set before either demo runs.
            System.setProperty("httpdemo.host", "127.0.0.1:" + server.getAddress().getPort());
            System.out.println("--- postDemo");
            HttpDemo.postDemo(new String[0]);
            System.out.println("--- getDemo");
            HttpDemo.getDemo(new String[0]);
        } finally {
            server.stop(0);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        // Reads 1024-byte chunks until read returns -1 at end of stream; an empty body gives "".
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString("utf-8");
    }
}
