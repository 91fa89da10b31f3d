/*
 * Checks Media sound playback on ShadowMediaPlayer. A sound with registered media info plays its
 * given count of times and then calls back. stopSound stops a sound by its returned id and fails
 * on a second call. A source with no media info fails at once.
 */
package com.netease.bugo.sdk.media;

import com.netease.bugo.sdk.SdkLua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void aSoundPlaysItsTimesThenCallsBackAndStopSoundStopsIt() throws Exception {
        SdkLua.start();
        String url = "http://127.0.0.1:9/a.mp3";
        // 1000 ms long with a 10 ms preparation delay. Three plays end just after 3000 ms, so no
        // callback comes at 2500 ms and one has come by 3100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 10));
        // Returns 0, nil and the sound id 1.
        SdkLua.run("rec(Media.playSoundAsync(rec, 'thrice', '" + url + "', 'mp3', 3))");
        ShadowLooper.idleMainLooper(2500, MILLISECONDS);
        assertEquals("0 nil 1\n", SdkLua.seen());
        ShadowLooper.idleMainLooper(600, MILLISECONDS);
        assertEquals("0 nil 1\nthrice 0 nil\n", SdkLua.seen());

        SdkLua.run("rec(Media.playSoundAsync(rec, 'stopped', '" + url + "', 'mp3', 2))");
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        // Id 2 is the second sound. The first stop answers '0 nil' and the second '-1 no such
        // sound'.
        SdkLua.run("rec(Media.stopSound(2)) rec(Media.stopSound(2))");
        // Another 5 seconds bring no completion callback for the stopped sound.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        SdkLua.run("rec(Media.playSoundAsync(rec, 'unknown', 'http://127.0.0.1:9/none.mp3', 'mp3', 1))");
        assertEquals("0 nil 1\nthrice 0 nil\n0 nil 2\n0 nil\n-1 no such sound\n-1 bad sound source http://127.0.0.1:9/none.mp3 (mp3)",
                SdkLua.seen().split(": ")[0]);
    }
}
