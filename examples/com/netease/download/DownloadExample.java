/*
 * Starts an HTTP server on a free loopback port that answers one path with 20000 bytes, asks the
 * DownloadManager singleton to fetch that URL into a relative path, and prints each JSON object
 * the listener receives. The test thread waits on a latch that only onComplete releases, so the
 * server is stopped after completion or after ten seconds, whichever comes first.
 */
package com.netease.download;

import android.content.Context;

import com.netease.download.core.DownloadManager;
import com.netease.download.listener.DownloadListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads a 20000-byte file from a loopback server with DownloadManager (as the Bugo
 * SDK's Downloader does) and prints the JSON the listener hears.
 * mvn -B test -Dtest=DownloadExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    @Test
    public void download() throws Exception {
        // A new byte array holds only zeros; the response depends only on its length.
        final byte[] file = new byte[20000];
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/farm/level1.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Passing the exact length sets Content-Length to 20000 before the body is
                // written.
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
                ex.close();
            }
        });
        server.start();

        Context context = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject()
                .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/farm/level1.bin")
                .put("path", "levels/level1.bin");
        System.out.println("config:     " + config);
        // One count, released once by onComplete; onProgress calls never touch it.
        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager.getInstance().download(context, config, new DownloadListener() {
            @Override
            public void onProgress(JSONObject data) {
                System.out.println("onProgress: " + data);
            }

            @Override
            public void onComplete(JSONObject data) {
                System.out.println("onComplete: " + data);
                done.countDown();
            }
        });
        // The boolean from await is not checked, so the server is stopped whether or not
        // onComplete arrived in time.
        done.await(10, TimeUnit.SECONDS);
        server.stop(0);
    }
}
