/*
 * Checks that the disk bitmap cache indexes only those files in its directory that decode as
 * images. It is tested both through a synchronous read and through an asynchronous read that
 * notifies registered listeners when done. folder() builds a directory with two small PNGs and one
 * text file, and config() points the cache at it with no filter and no default path translator.
 */
package com.netease.loginapi.image.cache.disc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalBitmapCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two 4×4 PNGs plus one text file, so a correct index gains exactly 2 entries per folder.
     */
    File folder() throws IOException {
        File dir = tmp.newFolder();
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (String name : new String[]{"a.png", "b.png"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        FileOutputStream out = new FileOutputStream(new File(dir, "c.txt"));
        out.write("text".getBytes("utf-8"));
        out.close();
        return dir;
    }

    static LocalBitmapCache.LocalCacheConfig config(final File dir) {
        return new LocalBitmapCache.LocalCacheConfig() {
            public File getCacheDir() { return dir; }
            public FileFilter getCacheFilter() { return null; }
            public LocalPathTranslator getDefaultLocalPathTranslator() { return null; }
        };
    }

    @Test
    public void indexesOnlyFilesThatDecode() throws Exception {
        // Needed so the text file fails to decode instead of being counted as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        LocalBitmapCache cache = new LocalBitmapCache();
        // quit is called before the synchronous read, and syncReadCacheMap still fills the index,
        // as the assertions that follow show.
        cache.quit();
        File dir = folder();
        cache.syncReadCacheMap(config(dir));
        assertTrue(cache.isReady());
        assertEquals(2, cache.count());
        // Entries are keyed by absolute path and map to the File itself.
        assertEquals(new File(dir, "a.png"), cache.get(new File(dir, "a.png").getAbsolutePath()));

        final List<LocalBitmapCache> told = new ArrayList<LocalBitmapCache>();
        cache.registerListener(new LocalBitmapCache.OnLocalCacheReadListener() {
            public void onRead(LocalBitmapCache local) { told.add(local); }
        });
        // A second folder read asynchronously adds its two images to the existing two, giving 4,
        // and the listener is told exactly once.
        cache.readCacheMap(config(folder()), false);
        // Polls up to 500 times at 10 ms, idling the main looper so the completion callback posted
        // there can run.
        for (int i = 0; i < 500 && cache.isFetching(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, told.size());
        assertEquals(4, cache.count());
        cache.quit();
    }
}
