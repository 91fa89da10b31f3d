/*
 * Exercises the image reader under Robolectric against a loopback HTTP server that serves one
 * 1024-pixel PNG and counts every request. setUp starts the server and initializes the reader.
 * Each test queues work through jobFrom or read, then await() drains the main looper until the
 * reader's running-URI set is empty, so results posted to the main thread are delivered before the
 * assertions run. One shared progress listener records a compact event log. tearDown releases the
 * slow-request gate before destroying the reader, so no server thread is left blocked.
 */
package com.netease.loginapi.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.netease.loginapi.util.AsyncTaskBase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encodes a solid square of the given side as PNG bytes. Tests need real image data because
     * setUp makes Robolectric reject data that does not decode.
     */
    static byte[] png(int side) {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    Application app;
    HttpServer server;
    ImageReader reader;
    String base;
    /**
     * Body of every successful response; a side of 1024 is what the reader samples down to 256 in
     * the tests.
     */
    final byte[] png = png(1024);
    /**
     * Counts requests that reach the server; tests assert it stays at 1 to show that later reads
     * are served without a new download.
     */
    final AtomicInteger hits = new AtomicInteger();
    /**
     * Holds "/slow" requests inside the handler until released, so a download can be stopped while
     * still in flight.
     */
    final CountDownLatch slowGate = new CountDownLatch(1);
    /**
     * Released once a "/slow" request is inside the handler, so a test can wait until the download
     * has really started.
     */
    final CountDownLatch slowStarted = new CountDownLatch(1);
    /**
     * Progress callbacks in arrival order, compared as strings such as "[pre, progress, success]".
     */
    final List<String> events = new ArrayList<String>();
    final List<TaskResult> read = new ArrayList<TaskResult>();
    // held here: the reader keeps listeners weakly
    final ImageReader.OnImageReadListener listener = new ImageReader.OnImageReadListener() {
        public void onRead(TaskResult r) { read.add(r); }
    };

    final Progressable progress = new Progressable() {
        public void onPreLoad() { events.add("pre"); }
        // Progress can fire many times with different fractions, so only the first report is
        // logged; this keeps the event string fixed from run to run.
        public void onProgress(float p) { if (!events.contains("progress")) events.add("progress"); }
        public void onSuccess() { events.add("success"); }
        public void onFail(String reason) { events.add("fail:" + reason); }
    };

    @Before
    public void setUp() throws IOException {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // else any file decodes
        app = RuntimeEnvironment.getApplication();
        URSdk.attach(app);
        reader = Image.init(app);
        // Port 0 lets the OS choose a free port; base is built afterwards from the address
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                String path = ex.getRequestURI().getPath();
                // Slow requests wait up to ten seconds for the gate; a timeout or an interruption
                // just falls through and sends the image anyway.
                if (path.startsWith("/slow")) {
                    slowStarted.countDown();
                    try {
                        slowGate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
                if (path.startsWith("/missing")) {
                    // A length of -1 sends the 404 with no body, which the reader reports as a
                    // failure whose reason contains the code.
                    ex.sendResponseHeaders(404, -1);
                } else {
                    // "chunked" paths send no Content-Length: the loader decodes from its temp file
                    ex.sendResponseHeaders(200, path.startsWith("/chunked") ? 0 : png.length);
                    ex.getResponseBody().write(png);
                }
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Released first so a handler still waiting on a slow request can finish before the reader
        // and server shut down.
        slowGate.countDown();
        reader.destory();
        server.stop(0);
    }

    /**
     * Polls up to 1000 times at 10 ms (about ten seconds), idling the main looper each round so
     * posted results are delivered. The final idle flushes callbacks posted after the set emptied,
     * and the assertion fails the test if work is still running.
     */
    void await() throws InterruptedException {
        for (int i = 0; i < 1000 && !ImageReader.sRunningURIs.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ImageReader.sRunningURIs.isEmpty());
    }

    /**
     * Every input built here shares the one progress listener, so events accumulates across all
     * calls within a test.
     */
    TaskInput input(String uri, String id) {
        TaskInput in = new TaskInput(uri, 0, id);
        in.setProgressable(progress);
        return in;
    }

    /**
     * Casts the current drawable, so it throws if the view still shows a ColorDrawable default or
     * nothing; call it only after an image is bound.
     */
    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void jobFromBindsDownloadToEveryTargetOfTheId() throws Exception {
        ColorDrawable def = new ColorDrawable(0xff000000);
        final List<Object> bound = new ArrayList<Object>();
        final Bitmap[] set = new Bitmap[1];
        reader.registerBindListener(new ImageReader.OnImageBindListener() {
            public void onBind(String id, Object target, Bitmap bitmap) { bound.add(target); }
        });
        ImageView iv = new ImageView(app);
        View view = new View(app);
        BitmapSetter setter = new BitmapSetter() {
            public void setBitmap(TaskResult r) { set[0] = r.bitmap; }
        };
        // Three different targets share id "a": an ImageView, a plain View and a BitmapSetter. The
        // later hits count of 1 shows they share one download.
        for (Object target : new Object[]{iv, view, setter}) {
            TaskInput in = input(base + "/a.png", "a");
            in.setDefaultDrawable(def);
            reader.jobFrom(target, in);
        }
        // The default drawable is applied synchronously, before any network work finishes.
        assertSame(def, iv.getDrawable());
        await();
        Bitmap b = shown(iv);
        assertEquals(256, b.getWidth()); // ICON_MIDDLE samples 1024 down to 256
        assertEquals(Bitmap.Config.RGB_565, b.getConfig());
        // A plain View receives the bitmap as its background; the ImageView and the setter get the
        // same instance.
        assertSame(b, ((BitmapDrawable) view.getBackground()).getBitmap());
        assertSame(b, set[0]);
        assertEquals(3, bound.size());
        assertEquals(1, hits.get());
        assertEquals("[pre, progress, success]", events.toString());

        // A second job for id "a" after completion is bound at once from the memory cache, with no
        // new request.
        ImageView again = new ImageView(app);
        reader.jobFrom(again, input(base + "/a.png", "a"));
        assertSame(b, shown(again));
        assertEquals(1, hits.get());
    }

    @Test
    public void localSources() throws Exception {
        // a download is moved into the disk cache and read from it next time
        final File dir = tmp.newFolder();
        // The translator maps id "c" to dir/c.png, where the finished download must end up.
        TaskInput in = input(base + "/chunked.png", "c");
        in.setLocalPathTranslator(new LocalPathTranslator() {
            public String translate(String id) { return new File(dir, id + ".png").getPath(); }
        });
        reader.register(listener);
        reader.read(in);
        await();
        assertTrue(events.contains("progress"));
        assertEquals(new File(dir, "c.png").getPath(), read.get(0).localPath);
        // The first read reports src 1; the reread after the memory cache is cleared reports src
        // 2, and neither makes a second request.
        assertEquals(1, read.get(0).src);
        assertArrayEquals(new String[]{"c.png"}, dir.list());
        // No "img_" temporary file may remain in the app cache directory once the download has
        // been moved.
        for (String f : app.getCacheDir().list()) assertFalse(f, f.startsWith("img_"));
        reader.getBitmapCache().clear();
        reader.read(in);
        await();
        assertEquals(2, read.get(1).src);
        // With the bitmap back in memory, read returns it synchronously at width 256.
        assertEquals(256, reader.read(in).getWidth());
        assertEquals(1, hits.get());

        // a file path
        File f = tmp.newFile("f.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(png(40));
        out.close();
        ImageView iv = new ImageView(app);
        reader.jobFrom(iv, input(f.getPath(), "f"));
        await();
        assertEquals(40, shown(iv).getWidth());

        // res://<id>, at once without an image id and through a task with one
        ImageView res = new ImageView(app);
        reader.jobFrom(res, input("res://" + android.R.drawable.star_big_on, null));
        assertNotNull(shown(res));
        reader.jobFrom(res, input(base + "/n.png", null)); // no id, not a resource: nothing to fetch
        ImageView res2 = new ImageView(app);
        reader.jobFrom(res2, input("res://" + android.R.drawable.star_big_on, "r"));
        await();
        assertNotNull(shown(res2));
        // None of the file or resource loads touched the server; the single hit is still the first
        // download.
        assertEquals(1, hits.get());
    }

    @Test
    public void readCallsProgressListenersAndCallable() throws Exception {
        reader.register(listener);
        TaskInput in = input(base + "/b.png", "b");
        // The callable runs on the decoded result; its return value is stored on the TaskResult
        // and kept by the reader under the id.
        in.callable = new ImageReader.Callable() {
            public Object call(TaskInput input, TaskResult result) {
                return result.bitmap.getWidth() + "px";
            }
        };
        // read returns null while the bitmap is not yet cached; after await it returns the same
        // bitmap the listener received.
        assertNull(reader.read(in));
        await();
        assertEquals("[pre, progress, success]", events.toString());
        assertEquals("256px", reader.getCallableResult("b"));
        assertEquals("256px", read.get(0).callableResult);
        assertSame(read.get(0).bitmap, reader.read(in));
    }

    @Test
    public void destoryStopsRunningDownloads() throws Exception {
        ImageView iv = new ImageView(app);
        reader.jobFrom(iv, input(base + "/slow.png", "s"));
        // Waiting until the server is inside the slow handler makes destory act on a running
        // download rather than a queued one.
        assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
        reader.destory();
        slowGate.countDown();
        final CountDownLatch after = new CountDownLatch(1); // runs when the FIFO task has returned
        AsyncTaskBase.FIFO_EXECUTOR.execute(new Runnable() {
            public void run() { after.countDown(); }
        });
        assertTrue(after.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Only "pre" was logged: after destory no success or failure callback fires, nothing is
        // cached under "s", and the view stays empty.
        assertEquals("[pre]", events.toString());
        assertFalse(reader.getBitmapCache().contains("s"));
        assertNull(iv.getDrawable());
    }

    @Test
    public void failuresBindTheErrorBitmap() throws Exception {
        Bitmap err = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        ImageView iv = new ImageView(app);
        TaskInput in = input(base + "/missing.png", "m");
        in.setErrorBitmap(err);
        reader.jobFrom(iv, in);
        await();
        assertSame(err, shown(iv));
        // Index 1 because index 0 is always "pre"; the failure reason must carry the 404 status.
        assertTrue(events.toString(), events.get(1).startsWith("fail:") && events.get(1).contains("404"));
        // a known failure shows the error bitmap at once next time
        ImageView next = new ImageView(app);
        reader.jobFrom(next, in);
        assertSame(err, shown(next));
        await();

        events.clear();
        // A text file named like a PNG; the extension does not make it decode, because invalid
        // image data is rejected.
        File text = tmp.newFile("note.png");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not an image".getBytes("utf-8"));
        out.close();
        ImageView local = new ImageView(app);
        TaskInput bad = input(text.getPath(), "t");
        bad.setErrorBitmap(err);
        reader.jobFrom(local, bad);
        await();
        assertSame(err, shown(local));
        // The reason is the loader's fixed not-an-image message followed by the file path.
        assertEquals("[pre, fail:不是图片文件:" + text.getPath() + "]", events.toString());
    }
}
