/*
 * Runs each download on a new thread named "download" and hands NetUtil a Job as the response
 * handler. Job records the Content-Length, streams the body into the target file and reports
 * progress after each block. Once NetUtil.request returns, its result is stored in the Job and
 * sent with the final counters to onComplete.
 */
package com.netease.download.core;

import android.content.Context;

import com.netease.download.listener.DownloadListener;
import com.netease.download.util.LogUtil;
import com.netease.net.NetUtil;
import com.netease.net.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Downloads a file through NetUtil on a thread of its own.
 * <p>
 * config: {"url": address of the file, "path": file to write (a relative path is taken
 * under the app's files directory; missing folders are made)}.
 * <p>
 * The listener hears, as JSON, after each block read: onProgress {"url", "path", "size": bytes
 * written so far, "total": Content-Length or -1}; at the end: onComplete {"url", "path",
 * "size", "total", "code": NetUtil's result, 0 on success}.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void download(Context context, JSONObject config, final DownloadListener listener) throws JSONException {
        // getString throws JSONException on the caller's thread, before any thread starts, when
        // "url" or "path" is missing.
        final String url = config.getString("url");
        String path = config.getString("path");
        File file = new File(path);
        // A relative path such as "res/a.zip" becomes <filesDir>/res/a.zip. An absolute path is
        // used as given.
        final File target = file.isAbsolute() ? file : new File(context.getFilesDir(), path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Job job = new Job(url, target, listener);
                // onComplete runs after request returns, whatever result it gave, and that result
                // becomes "code" in the final JSON.
                job.code = NetUtil.request(url, null, "GET", null, job);
                LogUtil.debug(TAG, "download " + url + " -> " + target + ": " + job.code);
                listener.onComplete(job.info());
            }
        }, "download").start();
    }

    private static class Job implements ResponseHandler {
        private final String url;
        private final File target;
        private final DownloadListener listener;
        /**
         * Stays -1 until a Content-Length header is seen, which tells readers the total is
         * unknown.
         */
        private long total = -1;
        /**
         * Bytes written so far, sent with every progress call and with the final call.
         */
        private long size = 0;
        private Object code;

        Job(String url, File target, DownloadListener listener) {
            this.url = url;
            this.target = target;
            this.listener = listener;
        }

        /**
         * Builds a new JSONObject on each call, so each listener call gets its own snapshot. A
         * failed put is only logged, and the fields added before it are kept.
         */
        JSONObject info() {
            JSONObject info = new JSONObject();
            try {
                info.put("url", url).put("path", target.getPath()).put("size", size).put("total", total).put("code", code);
            } catch (JSONException e) {
                LogUtil.error(TAG, e.toString());
            }
            return info;
        }

        @Override
        public void processHeader(Map<String, List<String>> headers, int responseCode, String url) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(header.getKey())) {
                    // Header names are matched ignoring case. Only the first value is parsed, and
                    // if the name appears more than once, the last match wins.
                    total = Long.parseLong(header.getValue().get(0));
                }
            }
        }

        @Override
        public Object processContent(InputStream is) throws IOException {
            // Creates any missing parent folders first. FileOutputStream then truncates an
            // existing file at that path.
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    size += len;
                    // Fires once per read of up to 8192 bytes, on the download thread.
                    listener.onProgress(info());
                }
            } finally {
                out.close();
            }
            // True when the length is unknown or matches. For example, total 20000 and size 20000
            // gives true, while size 16384 gives false.
            return total < 0 || size == total;
        }
    }
}
