package com.netease.bugo.sdk.download;

import com.netease.bugo.sdk.SdkLua;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.bugo.sdk.download", shadows = DownloaderTest.NativeHost.class)
public class DownloaderTest {

    /** Stands in for the native host that receives Downloader's callbacks. */
    @Implements(Downloader.class)
    public static class NativeHost {
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void nativeCallback(String id, String jsonInfo, boolean completed) {
            calls.add(id + " " + completed + " " + jsonInfo);
        }
    }

    private static void waitFor(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !NativeHost.calls.toString().contains(text); i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void theHostsDownloadReportsProgressAndCompletionToTheHost() throws Exception {
        final byte[] file = new byte[20000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean found = ex.getRequestURI().getPath().equals("/f.bin");
                ex.sendResponseHeaders(found ? 200 : 404, found ? file.length : -1);
                ex.getResponseBody().write(found ? file : new byte[0]);
                ex.close();
            }
        });
        server.start();
        try {
            SdkLua.start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Downloader.download("bad", "{url");
            Downloader.download("d1", "{\"url\":\"" + url + "/f.bin\",\"path\":\"dl/f.bin\"}");
            waitFor("d1 true");
            Downloader.download("d2", "{\"url\":\"" + url + "/none\",\"path\":\"dl/none\"}");
            waitFor("d2 true");
            assertEquals(5, NativeHost.calls.size());
            assertTrue(NativeHost.calls.get(0), NativeHost.calls.get(0).startsWith("d1 false "));
            assertEquals(8192, new JSONObject(NativeHost.calls.get(0).substring(9)).getInt("size"));
            JSONObject done = new JSONObject(NativeHost.calls.get(3).substring(8));
            assertEquals("20000 20000 0", done.get("size") + " " + done.get("total") + " " + done.get("code"));
            assertEquals(20000, new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/f.bin").length());
            assertEquals(1, new JSONObject(NativeHost.calls.get(4).substring(8)).getInt("code"));
        } finally {
            server.stop(0);
        }
    }
}
