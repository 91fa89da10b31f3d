// Stand-in for NetEase's crash uploader (com.netease.androidcrashhandler.AndroidCrashHandler):
// the entry point that hands out the uploader.
package com.netease.androidcrashhandler;

public class AndroidCrashHandler {
    private static AndroidCrashHandler instance;
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();

    public static synchronized AndroidCrashHandler getInstance() {
        if (instance == null) {
            instance = new AndroidCrashHandler();
        }
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }
}
