/*
 * Registers itself with the SDK's UI registry under a key and relays display updates across a
 * Binder interface. An "updateDisplay" message passes its parameter to the remote controller's
 * setName. Removal unregisters the key and calls the controller's init. Every other lifecycle hook
 * does nothing.
 */
package com.netease.bugo.sdk.ui.toast;

import android.os.RemoteException;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.ui.PageView;

public class DisplayCallback implements PageView {
    private String key;
    public DisplayCallback(String key) {
        this.key = key;
        BugoManager.getInstance().getUI().addView(key, this);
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
        if ("updateDisplay".equals(event)) {
            updateDisplay(param);
        }
    }

    @Override
    public void onShow() {

    }

    public void updateDisplay(String displayInfo) {

        try {
            // When no controller is available the update is dropped, and a failing remote call is
            // only logged.
            IMain controller = BugoManager.getInstance().getErrorCallback();
            if (controller != null) {
                controller.setName(displayInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRemove() {
        BugoManager.getInstance().getUI().removeView(key, this);
        try {
            IMain controller = BugoManager.getInstance().getErrorCallback();
            if (controller != null) {
                controller.init();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onHide() {

    }
}
