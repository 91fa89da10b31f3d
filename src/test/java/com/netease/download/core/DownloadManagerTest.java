/*
 * Checks a download manager against a loopback HTTP server that serves a fixed 20000-byte body.
 * Each test starts a new server on a free port and passes a JSON config with url and path to the
 * shared manager instance. It then blocks on the listener's latch until the completion callback
 * fires. One test checks the saved bytes, the completion fields and the progress reports. The
 * other places the target below a regular file, so the directory cannot be created, and checks the
 * failure code and that no progress was reported.
 */
package com.netease.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.download.listener.DownloadListener;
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

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * setUp fills this with (byte) i, which cycles through 0..255 and wraps to negative values, so
     * a chunk written at a wrong offset changes the compared contents.
     */
    private final byte[] data = new byte[20000];
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;

    private static class Listener implements DownloadListener {
        /**
         * A copy-on-write list lets the callbacks append from the download thread while the test
         * thread reads.
         */
        final List<JSONObject> progress = new CopyOnWriteArrayList<JSONObject>();
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written before countDown and read after await, so the latch makes the value visible to
         * the waiting test thread.
         */
        JSONObject result;

        @Override
        public void onProgress(JSONObject data) {
            progress.add(data);
        }

        @Override
        public void onComplete(JSONObject data) {
            result = data;
            done.countDown();
        }

        JSONObject await() throws InterruptedException {
            // The test fails after 10 s instead of hanging when no completion arrives.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return result;
        }
    }

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and the url below is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/level.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The exact length goes into Content-Length, and the test expects the completion's
                // total field to equal 20000.
                ex.sendResponseHeaders(200, data.length);
                ex.getResponseBody().write(data);
                ex.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/level.bin";
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port before the next test's setUp starts another
        // server.
        server.stop(0);
    }

    @Test
    public void downloadWritesFileAndReportsProgressAndCompletion() throws Exception {
        Listener listener = new Listener();
        JSONObject config = new JSONObject().put("url", url).put("path", "levels/level.bin");
        DownloadManager.getInstance().download(context, config, listener);
        JSONObject result = listener.await();

        // The relative config path is expected to resolve under the app's files directory.
        File file = new File(context.getFilesDir(), "levels/level.bin");
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(0, result.getInt("code"));
        assertEquals(file.getPath(), result.getString("path"));
        assertEquals(20000, result.getLong("size"));
        assertEquals(20000, result.getLong("total"));
        // More than one progress report means the body was reported in steps, not only once at the
        // end.
        assertTrue(listener.progress.size() > 1);
        JSONObject last = listener.progress.get(listener.progress.size() - 1);
        assertEquals(20000, last.getLong("size"));
        // The last progress report carries the full size but no code field, which is what tells it
        // apart from the completion payload.
        assertFalse(last.has("code"));
    }

    @Test
    public void downloadToUnwritablePlaceEndsWithFileNotFoundCode() throws Exception {
        // A regular file used as a directory in the target path makes creating that path
        // impossible.
        File blocker = new File(context.getFilesDir(), "blocker");
        assertTrue(blocker.createNewFile());
        Listener listener = new Listener();
        String path = blocker.getPath() + "/level.bin";
        DownloadManager.getInstance().download(context, new JSONObject().put("url", url).put("path", path), listener);
        // The expected code is 4, with no progress reports because nothing was written.
        assertEquals(4, listener.await().getInt("code"));
        assertTrue(listener.progress.isEmpty());
    }
}
