/*
 * Bridges native code to a download manager: download parses a JSON config and starts a download,
 * and the shared listener forwards each progress and completion event to native code as a JSON
 * string.
 */
package com.netease.bugo.sdk.download;

import android.util.Log;

import com.netease.download.core.DownloadManager;
import com.netease.download.listener.DownloadListener;
import com.netease.bugo.sdk.core.BugoSDK;

import org.json.JSONObject;

public class Downloader {
    /**
     * Holds the id from the most recent download call, and every forwarded event is tagged with
     * this value.
     */
    private static String downloadId;
    private static DownloadListener downloadListener=new DownloadListener() {
        @Override
        public void onProgress(JSONObject data) {
            nativeCallback(downloadId, data.toString(), false);
        }
        @Override
        public void onComplete(JSONObject data) {
            // Passing true marks the final event for the id, while progress events pass false.
            nativeCallback(downloadId, data.toString(), true);
        }
    };

    static native void nativeCheckDownload();

    static native void nativeCallback(String id, String jsonInfo, boolean completed);

    public static void download(String id, String jsonConfig) {
        downloadId = id;
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);
            DownloadManager.getInstance().download(BugoSDK.getInstance().getContext(), jsonObject, downloadListener);
        }catch (Exception e) {
            // A malformed config or a failure to start is only logged, so native code gets no
            // callback.
            Log.e("bugo",e.getMessage());
        }
    }
}
