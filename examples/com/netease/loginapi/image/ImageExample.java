/*
 * Builds a 600x400 single-colour PNG in memory, serves it at /farm.png from a local server that
 * returns 404 for every other path, and loads images three times through the ImageReader returned
 * by Image.init. A default path translator maps each image id to a .png file under the app's
 * images folder, and the folder listing is printed after the first load. show() builds a TaskInput
 * with an 8x8 error bitmap and a Progressable, registers a read listener, starts the job into a
 * new ImageView, and pumps the main looper until success or failure. Clearing the bitmap cache
 * between the first two loads means the second load of "farm" cannot be answered from memory.
 */
package com.netease.loginapi.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * URS image loader example: Image.init makes the ImageReader; three jobs against a loopback server
 * serving a 600x400 PNG: a download into an ImageView (kept in a disk cache folder), the same image
 * again after the memory cache is cleared (read from the disk cache), and a 404 (the error bitmap).
 *
 * mvn -B test -Dtest=ImageExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ImageExample {

    @Test
    public void run() throws Exception {
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // The fill colour is opaque (alpha 0xff), so every pixel in the PNG is identical.
        source.eraseColor(0xff44aa22);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the bytes.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Only the exact path /farm.png counts as found; /gone.png gets a 404.
                boolean found = ex.getRequestURI().getPath().equals("/farm.png");
                System.out.println("server: GET " + ex.getRequestURI() + " -> " + (found ? 200 : 404));
                // A length of -1 tells HttpServer there is no body, which is why nothing is
                // written for the 404.
                ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            URSdk.attach(app);
            ImageReader reader = Image.init(app);
            final File cacheDir = new File(app.getFilesDir(), "images");
            // Set before the first show() so that all three jobs below use it.
            TaskInput.setDefaultPathTranslator(new LocalPathTranslator() {
                @Override
                public String translate(String imageId) {
                    // For example, the id "farm" maps to images/farm.png under the app's files
                    // directory.
                    return new File(cacheDir, imageId + ".png").getPath();
                }
            });
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            show(reader, base + "/farm.png", "farm");
            System.out.println("disk cache folder: " + java.util.Arrays.toString(cacheDir.list()));
            // Only the in-memory bitmap cache is cleared; the file written by the first load stays
            // on disk.
            reader.getBitmapCache().clear();
            show(reader, base + "/farm.png", "farm");
            show(reader, base + "/gone.png", "gone");
        } finally {
            server.stop(0);
        }
    }

    static void show(ImageReader reader, String uri, final String id) throws InterruptedException {
        final boolean[] done = {false};
        TaskInput input = new TaskInput(uri, 0, id);
        // An 8x8 bitmap is easy to tell apart from the 600x400 image, so the printed size shows
        // which one the view ended up with.
        input.setErrorBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        input.setProgressable(new Progressable() {
            public void onPreLoad() { System.out.println(id + ": loading"); }
            public void onProgress(float percent) { }
            public void onSuccess() { System.out.println(id + ": loaded"); done[0] = true; }
            public void onFail(String reason) { System.out.println(id + ": failed: " + reason); done[0] = true; }
        });
        ImageReader.OnImageReadListener listener = new ImageReader.OnImageReadListener() {
            public void onRead(TaskResult r) {
                // The listener labels src 1 as the network and any other value as the cache file
                // named by localPath.
                System.out.println(id + ": read from " + (r.src == 1 ? "network" : "disk cache file " + new java.io.File(r.localPath).getName()));
            }
        };
        reader.register(listener);
        ImageView view = new ImageView(Image.getContext());
        reader.jobFrom(view, input);
        // The same wait as in the other examples: up to 500 rounds of idle() plus 10 ms, ending
        // early once onSuccess or onFail sets the flag.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The view's drawable is read after the wait; the expected sizes are 600x400 for farm and
        // 8x8 for the 404 case.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        System.out.println(id + ": ImageView shows " + shown.getWidth() + "x" + shown.getHeight() + " " + shown.getConfig());
        // Unregistering keeps this listener from printing for the images loaded by later show()
        // calls.
        reader.unregister(listener);
    }
}
