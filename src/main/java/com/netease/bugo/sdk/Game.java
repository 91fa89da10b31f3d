/*
 * Carries the Lua script's answers back to the host. Login results are wrapped by message() into a
 * JSON string with a code, an optional msg and optional data, then given to the login callback.
 * Auth answers reach the auth callback unchanged, and a call's answer goes to the object
 * BugoManager returns for its id. Every method returns {0, null} once something received the
 * answer, or {-1, reason} when nothing was there. That {code, error} shape is what LuaBridge turns
 * into Lua return values.
 */
package com.netease.bugo.sdk;

import com.netease.bugo.sdk.lua.interfaces.IGame;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua's "Game" service: the script's answers to the host. Login and auth answers reach the
 * BugoCallbacks kept here, a call's answer the callback registered under its id, and other
 * events the host's BugoEventHandler.
 */
public class Game implements IGame {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;

    private BugoCallback loginCallback;
    private BugoCallback authCallback;

    public void setLoginCallback(BugoCallback callback) {
        loginCallback = callback;
    }

    public void setAuthCallback(BugoCallback callback) {
        authCallback = callback;
    }

    /**
     * data is nested as a JSON object when it parses, for example {"user":"a"}; anything else,
     * such as abc, is stored as a plain string. putOpt leaves out a null msg, so a success message
     * carries only code and data.
     */
    private static String message(int code, String msg, String data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", code);
            jo.putOpt("msg", msg);
            if (data != null) {
                try {
                    jo.put("data", new JSONObject(data));
                } catch (JSONException e) {
                    jo.put("data", data);
                }
            }
        } catch (JSONException e) {
            // Only logged; the object built so far is still turned into a string and returned.
            e.printStackTrace();
        }
        return jo.toString();
    }

    private static Object[] answer(BugoCallback callback, String message) {
        if (callback == null) {
            return new Object[]{-1, "no callback"};
        }
        // The callback runs on the thread that called into Game, before the status array is
        // returned.
        callback.onGetMessage(message);
        return new Object[]{0, null};
    }

    @Override
    public Object[] loginFail(int errorCode, String message) {
        return answer(loginCallback, message(errorCode, message, null));
    }

    @Override
    public Object[] loginSuccess(String userJSON) {
        return answer(loginCallback, message(CODE_SUCCESS, null, userJSON));
    }

    /** pw: the script's answer to auth, {"code":..,"msg":..,...}, handed on as it is. */
    @Override
    public Object[] authComplete(String pw) {
        return answer(authCallback, pw);
    }

    @Override
    public Object[] commonCallback(String callbackId, String returnParam) {
        // A null id skips the BugoManager lookup and yields the no-callback answer.
        Object callback = callbackId == null ? null : BugoManager.getInstance().removeObject(callbackId);
        return answer((BugoCallback) callback, returnParam);
    }

    @Override
    public Object[] loginCancel() {
        return answer(loginCallback, message(CODE_CANCEL, "cancel", null));
    }

    @Override
    public Object[] sendEvent(int eventId, String param) {
        BugoEventHandler handler = BugoManager.getInstance().getEventHandler();
        if (handler == null) {
            return new Object[]{-1, "no event handler"};
        }
        handler.onEvent(eventId, param);
        return new Object[]{0, null};
    }
}
