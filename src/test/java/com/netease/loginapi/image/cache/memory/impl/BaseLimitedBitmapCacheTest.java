/*
 * Verifies that the size-limited memory bitmap cache evicts least recently used entries once the
 * total bitmap bytes exceed its limit. It also checks that null entries are stored at no cost and
 * that replacing an entry charges only the new bitmap.
 */
package com.netease.loginapi.image.cache.memory.impl;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLimitedBitmapCacheTest {

    @Test
    public void evictsLeastRecentlyUsedBeyondTheLimit() {
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // 10×10 pixels at 4 bytes each in ARGB_8888 is 400 bytes, so the 800-byte limit fits two
        // of these.
        assertEquals(400, BaseLimitedBitmapCache.bitmapSize(a));
        BaseLimitedBitmapCache<String> cache = new BaseLimitedBitmapCache<String>(800);
        cache.put("a", a);
        cache.put("b", b);
        // Touching "a" leaves "b" least recently used, so adding "c" (1200 bytes, over 800) evicts
        // "b".
        cache.get("a");
        cache.put("c", c);
        assertFalse(cache.contains("b"));
        assertSame(a, cache.get("a"));
        assertSame(c, cache.get("c"));
        // a failure is kept as null and takes no room
        cache.put("failed", null);
        assertTrue(cache.contains("failed"));
        assertSame(a, cache.get("a"));
        // replacing an entry counts only the new bitmap
        cache.put("a", Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertFalse(cache.contains("c"));
        assertTrue(cache.contains("a"));
    }
}
