/*
 * Shows a snackbar on behalf of Lua code and routes its button click back to a Lua callback on the
 * main thread. It first registers under a key with the UI registry. It then either relays the
 * request to a remote controller over Binder or builds a local Snackbar in the current Activity.
 * In both paths a dismiss unregisters the key, while onRemove dismisses only a local snackbar.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IBugoCallback;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.PageView;

import org.keplerproject.luajava.LuaObject;

public class LuaSnackbar implements PageView {
    private Snackbar sb;
    private String key;
    private LuaObject luaCallback;
    private Object callbackArg;
    public LuaSnackbar(LuaObject callback, Object callbackArg, String key, String text, String actionText, final int length, boolean isrelay) {
        this.key = key;
        this.luaCallback = callback;
        this.callbackArg = callbackArg;
        BugoManager.getInstance().getUI().addView(key, this);

        if(isrelay) {
            // The remote side reports user actions as strings. "click" invokes the Lua callback
            // with the stored argument, "dismiss" unregisters, and any other message is only
            // logged.
            IBugoCallback.Stub icallback = new IBugoCallback.Stub() {
                @Override
                public void onResult(String msg) throws RemoteException {
                    Log.e("snackbar", "onGetMessage " + msg);
                    if ("click".equals(msg)) {
                        if(luaCallback != null){
                            BugoManager.getInstance().invokeOnMainThread(luaCallback, LuaSnackbar.this.callbackArg, null);
                        }
                    } else if ("dismiss".equals(msg)) {
                        BugoManager.getInstance().getUI().removeView(key, LuaSnackbar.this);
                    }
                }
            };

            try {
                // The binder stub is passed along with the text, action label and duration so the
                // remote side can call back. If this call fails, the registration is undone at
                // once because no dismiss will arrive.
                BugoManager.getInstance().getErrorCallback().report(icallback, key, text, actionText, length);
            } catch (RemoteException e) {
                e.printStackTrace();
                BugoManager.getInstance().getUI().removeView(key, this);
            }
        } else {
            Activity currentActivity = BugoSDK.getInstance().getCurrentActivity();
            sb = new Snackbar(currentActivity, text, actionText, length, new Snackbar.SnackbarListener() {
                @Override public void onClick() {
                    if(luaCallback != null) {
                        BugoManager.getInstance().invokeOnMainThread(luaCallback, LuaSnackbar.this.callbackArg, null);
                    }
                }

                @Override public void onDismiss(Snackbar snackbar) {
                    BugoManager.getInstance().getUI().removeView(key, LuaSnackbar.this);
                }
            });
        }

    }

    @Override
    public int getType() {
        return TYPE_DISPLAY;
    }

    @Override
    public void onPrepare(String s) {

    }

    @Override
    public void onMessage(String event, String param) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onRemove() {
        // sb is only set in the local path, so in relay mode removal does nothing here.
        if(sb != null) {
            sb.dismiss();
        }
    }

    @Override
    public void onHide() {

    }

}
