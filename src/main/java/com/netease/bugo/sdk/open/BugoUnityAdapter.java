/*
 * Bridges a Unity game to BugoApi: Unity calls these static methods, and results come back through
 * UnityPlayer.UnitySendMessage to a named game object and method. Events from init go to the
 * target set by registerCallback, which is shared static state. login and auth instead send their
 * result to the target passed with each call.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BugoUnityAdapter{

    private static String mCallbackObj;
    private static String mCallbackMethod;

    public static void init(final Activity activity) {
        Log.i("BugoSDK-Adapter", "Call SDK API: init");
        BugoConfig config = new BugoConfig(activity);
        BugoApi.init(config, new BugoEventHandler() {
            @Override
            public void onEvent(int code, String result) {
                // The result becomes a nested JSON object when it parses as one and otherwise
                // stays a plain string. For example, code 100 with "ok" is sent as
                // {"code":100,"data":"ok"}.
                Object data;
                try {
                    data = new JSONObject(result);
                } catch (JSONException e) {
                    data = result;
                }

                JSONObject message = new JSONObject();
                try {
                    message.put("code", code);
                    message.put("data", data);
                    String msg = message.toString();
                    // Reads the target registered at the time of the event. Before
                    // registerCallback both names are null, so the message is dropped with an
                    // error log.
                    unitySendMessage(mCallbackObj, mCallbackMethod, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Can be called before or after init, and only events that arrive afterwards use the new
     * target.
     */
    public static void registerCallback(String className, String callbackName) {
        Log.i("BugoSDK-Adapter", "Call SDK API: register callback");
        mCallbackObj = className;
        mCallbackMethod = callbackName;
    }

    public static void login(final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: login");
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                unitySendMessage(callbackObj, callbackMethod, message);
            }
        });
    }

    public static void auth(int platform, final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: auth");
        BugoApi.auth(platform, new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                unitySendMessage(callbackObj, callbackMethod, message);
            }
        });
    }

    public static void show() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show");
        BugoApi.show();
    }

    public static void showMarket() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show market");
        BugoApi.showMarket();
    }

    /**
     * When the message is null or either name is empty, the message is dropped and only a log line
     * is written. Exceptions thrown by Unity are logged, not rethrown.
     */
    private static void unitySendMessage(String className, String callback, String message) {
        if (message == null) {
            Log.e("BugoSDK-Adapter", "Callback message is empty");
            return;
        }
        if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(callback)) {
            try {
                Log.i("BugoSDK-Adapter", "Send Message to APP: " + message);
                UnityPlayer.UnitySendMessage(className, callback, message);
            } catch (Exception e) {
                Log.e("BugoSDK-Adapter", "Caught a exception", e);
            }
        } else {
            Log.e("BugoSDK-Adapter", "Callback object is empty!");
        }

    }

}
