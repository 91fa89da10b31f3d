/*
 * Plays sounds for Lua with one MediaPlayer per request, kept in players under an int id that
 * playSoundAsync returns at once. Preparation runs asynchronously: the prepared listener starts
 * playback, and the completion listener replays until times plays are done. Completion or error
 * releases the player, removes its id and reports to the Lua callback on the main thread.
 * stopSound lets Lua end a sound early by the same id.
 */
package com.netease.bugo.sdk.media;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.lua.interfaces.IMedia;

import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

/**
 * 播放声音: playSoundAsync 播放url指定的声音times次后回调 (ctx, 0, nil), 出错回调 (ctx, -1, msg);
 * 立即返回 (0, nil, soundId), stopSound(soundId) 停止它.
 */
public class SoundManager implements IMedia {
    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    /**
     * Ids start at 1 and grow by one per call, including calls that fail at setDataSource and so
     * never use their id.
     */
    private int nextId = 1;

    @Override
    public Object[] playSoundAsync(final LuaObject callback, final Object ctx, String url, String format, final int times) {
        final int id = nextId++;
        final MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        try {
            player.setDataSource(url);
        } catch (Exception e) {
            // A bad source never reaches the map, so the player is released here and the error
            // array carries no id.
            player.release();
            return new Object[]{-1, "bad sound source " + url + " (" + format + "): " + e.getMessage()};
        }
        players.put(id, player);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Counts finished plays for this player. With times of 3, the first two completions
            // seek back to 0 and restart, and the third releases the player and calls back with
            // (0, nil). A times of 0 or 1 ends after the first play.
            private int played = 0;

            @Override
            public void onCompletion(MediaPlayer mp) {
                played++;
                if (played < times) {
                    mp.seekTo(0);
                    mp.start();
                } else {
                    release(id);
                    BugoManager.getInstance().invokeOnMainThread(callback, ctx, new Object[]{0, null});
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release(id);
                BugoManager.getInstance().invokeOnMainThread(callback, ctx, new Object[]{-1, "play error " + what});
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and Lua gets only the -1 result.
                return true;
            }
        });
        player.prepareAsync();
        return new Object[]{0, null, id};
    }

    private void release(int id) {
        players.remove(id).release();
    }

    @Override
    public Object[] stopSound(int callBackID) {
        MediaPlayer player = players.get(callBackID);
        if (player == null) {
            return new Object[]{-1, "no such sound"};
        }
        if (player.isPlaying()) {
            player.stop();
        }
        release(callBackID);
        return new Object[]{0, null};
    }
}
