package com.netease.bugo.sdk;

import android.os.RemoteException;

/**
 * The host's display controller (set with BugoManager.setErrorCallback), reached across processes
 * in the AIDL manner: it shows what the SDK's display and snackbar views ask for.
 */
public interface IMain {
    void setName(String displayInfo) throws RemoteException;

    void init() throws RemoteException;

    void report(IBugoCallback callback, String key, String text, String actionText, int length) throws RemoteException;
}
