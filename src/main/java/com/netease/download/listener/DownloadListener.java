package com.netease.download.listener;

import org.json.JSONObject;

/**
 * Hears a download of DownloadManager: its progress and its end, each as JSON.
 */
public interface DownloadListener {
    void onProgress(JSONObject data);

    void onComplete(JSONObject data);
}
