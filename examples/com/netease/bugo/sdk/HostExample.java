package com.netease.bugo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.util.FileUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host (the Unity game) starting the Bugo SDK through BugoUnityAdapter, as the game's
 * activity does; it prints what the UnityPlayer stand-in receives.
 * Run: mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's activity: starts the SDK, names the game object that receives its events, logs in. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BugoUnityAdapter.init(this);
            BugoUnityAdapter.registerCallback("BugoReceiver", "OnBugoEvent");
            // asked before init is done: held, then answered after "init"
            BugoUnityAdapter.login("BugoReceiver", "OnLogin");
        }
    }

    @Test
    public void run() throws Exception {
        // a player who logged in before on this device (the login page saves the user so)
        FileOutputStream users = new FileOutputStream(FileUtils.getDeviceWritableRootPath() + "/users");
        users.write("{\"user\":\"player@163.com\",\"token\":\"t-123\"}".getBytes());
        users.close();

        System.out.println("== host starts: init, registerCallback, login");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        print();

        System.out.println("== auth(WeChat), show, showMarket");
        BugoUnityAdapter.auth(1, "BugoReceiver", "OnAuth");
        BugoUnityAdapter.show();
        BugoUnityAdapter.showMarket();
        ShadowLooper.idleMainLooper();
        print();
        Intent page;
        while ((page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("page opened: " + page.getComponent().getShortClassName() + " " + page.getStringExtra("param_url"));
        }
        game.finish();
    }

    private static void print() {
        for (String message : UnityPlayer.received) {
            System.out.println("UnityPlayer <- " + message);
        }
        UnityPlayer.received.clear();
    }
}
