package com.netease.bugo.sdk;

import android.app.Activity;

import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.util.LuaUtils;

import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** Test helper: starts the SDK as the host does and runs Lua chunks in its Lua state; Lua's rec(...) adds a line to seen(). */
public class SdkLua {
    public static Activity start() throws Exception {
        Field instance = BugoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BundleManager.setUpdateUrl(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BugoUnityAdapter.init(activity);
        ShadowLooper.idleMainLooper();
        run("seen = '' function rec(...) local t = table.pack(...) for i = 1, t.n do seen = seen .. tostring(t[i]) .. (i < t.n and ' ' or '\\n') end end");
        return activity;
    }

    private static LuaState state() throws Exception {
        Field field = BugoManager.class.getDeclaredField("luaState");
        field.setAccessible(true);
        return (LuaState) field.get(BugoManager.getInstance());
    }

    public static Object[] run(String chunk) throws Exception {
        LuaState L = state();
        L.LloadBuffer(chunk.getBytes("UTF-8"), "test");
        LuaObject function = L.getLuaObject(-1);
        L.pop(1);
        return LuaUtils.call(function, new Object[0]);
    }

    public static String seen() throws Exception {
        return String.valueOf(LuaUtils.getGlobal(state(), "seen"));
    }

    /** Runs posted work until text is in seen(). */
    public static String waitFor(String text) throws Exception {
        for (int i = 0; i < 200 && !seen().contains(text); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text + " not in " + seen(), seen().contains(text));
        return seen();
    }
}
