/*
 * Downloads and installs script bundles: startUpdate reads the static update URL and, when one is
 * set, asks the server on a background thread for the latest version, comparing it with
 * BugoSDK.nativeGetVersion. A newer bundle's zip is unpacked through CountingStream into a staging
 * folder that then replaces the scripts folder, and only after that is the new number written to
 * the version file read by getVersion. All files live under the context's files directory, so
 * BugoSDK must be initialised first. Progress is reported from the download thread, while every
 * final outcome goes through notify to the main looper.
 */
package com.netease.bugo.sdk.bundle;

import android.os.Handler;
import android.os.Looper;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.util.AppUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Script hot update. The update server (a setting, see setUpdateUrl) answers
 * GET {url}?version={version in use} with {"version": n, "url": "{zip of the scripts}"}; a newer
 * bundle is downloaded and unpacked into getScriptPath(), whose scripts then win over the assets.
 * onNotify(0, ..) follows an update, NO_UPDATE when there is no server or no newer bundle,
 * FAILED when the update failed; it runs on the main thread.
 */
public class BundleManager {
    /**
     * The error values handed to onNotify.
     */
    public static final int UPDATED = 0;
    public static final int NO_UPDATE = 1;
    public static final int FAILED = -1;

    /**
     * onProgress is called on the download thread from CountingStream, not on the main thread;
     * total is -1 when the server sends no Content-Length.
     */
    public interface ProgressListener {
        void onProgress(int total, int finished);

        void onNotify(int error, String msg);
    }

    private static final BundleManager instance = new BundleManager();
    /**
     * Read once per startUpdate into a local, so changing it mid-update does not affect an update
     * already running.
     */
    private static String updateUrl;

    public static BundleManager getInstance() {
        return instance;
    }

    /** The update server's address; none (the default) means no hot update. */
    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /**
     * Uses BugoSDK's context, which is only set by its init; called before that, getContext is
     * null and this throws.
     */
    private File bugoDir() {
        return new File(BugoSDK.getInstance().getContext().getFilesDir(), "bugo");
    }

    public String getScriptPath() {
        return new File(bugoDir(), "scripts").getAbsolutePath();
    }

    private File versionFile() {
        return new File(bugoDir(), "bundle_version");
    }

    /** Version of the installed bundle, 0 when none is. */
    public int getVersion() {
        // A missing, unreadable or non-numeric version file gives 0; a file holding "3\n" trims to
        // 3. readBytes closes the stream.
        try {
            return Integer.parseInt(new String(AppUtil.readBytes(new java.io.FileInputStream(versionFile()))).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void startUpdate(final ProgressListener listener, final int timeoutMs) {
        final String server = updateUrl;
        final Handler main = new Handler(Looper.getMainLooper());
        // Covers both null and the empty string.
        if (AppUtil.isEmpty(server)) {
            notify(main, listener, NO_UPDATE, "no update server");
            return;
        }
        // Read on the caller's thread before the worker starts; it is at least BASELINE_CODE,
        // since nativeGetVersion falls back to it.
        final int current = BugoSDK.getInstance().nativeGetVersion();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sep = server.contains("?") ? "&" : "?";
                    JSONObject latest = new JSONObject(new String(AppUtil.readBytes(open(server + sep + "version=" + current, timeoutMs).getInputStream()), "UTF-8"));
                    // A reply without version gives 0, which is never above current, so it ends as
                    // NO_UPDATE.
                    int version = latest.optInt("version");
                    if (version <= current) {
                        BundleManager.this.notify(main, listener, NO_UPDATE, "no newer bundle than " + current);
                        return;
                    }
                    // getString throws when url is missing, which lands in the catch as FAILED.
                    install(open(latest.getString("url"), timeoutMs), listener);
                    // Written only after install succeeded, so a failed install leaves the old
                    // version number in place.
                    OutputStream out = new FileOutputStream(versionFile());
                    out.write(String.valueOf(version).getBytes());
                    out.close();
                    BundleManager.this.notify(main, listener, UPDATED, "updated to " + version);
                } catch (Exception e) {
                    e.printStackTrace();
                    BundleManager.this.notify(main, listener, FAILED, String.valueOf(e));
                }
            }
        }, "bugo-bundle").start();
    }

    /**
     * Each connection gets the same timeout for both connecting and reading, and getResponseCode
     * sends the request; any answer other than 200 becomes an IOException that startUpdate reports
     * as FAILED.
     */
    private static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + " answered " + conn.getResponseCode());
        }
        return conn;
    }

    /** Downloads the zip (reporting progress) into a fresh folder, which then replaces the scripts. */
    private void install(HttpURLConnection conn, ProgressListener listener) throws IOException {
        int total = conn.getContentLength();
        File scripts = new File(getScriptPath());
        File fresh = new File(bugoDir(), "scripts.new");
        // Clears what an earlier failed run may have left in the staging folder.
        delete(fresh);
        fresh.mkdirs();
        InputStream in = conn.getInputStream();
        // Progress counts the compressed bytes read off the network, which is what total from
        // getContentLength also measures.
        ZipInputStream zip = new ZipInputStream(new CountingStream(in, total, listener));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(fresh, entry.getName());
                // Rejects entries such as "../x" that resolve outside the staging folder; the
                // appended separator keeps a sibling like "scripts.new2" from passing the prefix
                // test.
                if (!file.getCanonicalPath().startsWith(fresh.getCanonicalPath() + File.separator)) {
                    throw new IOException("bundle entry outside the scripts folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips may list files without separate directory entries, so the parents are made
                // here.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
        // Between this delete and the rename no scripts folder exists; if the rename fails the
        // IOException ends as FAILED with the version file untouched.
        delete(scripts);
        if (!fresh.renameTo(scripts)) {
            throw new IOException("cannot move the bundle to " + scripts);
        }
    }

    /**
     * Depth first, since a folder can only be removed once it is empty; listFiles gives null for
     * plain or missing files, and delete results are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Posts to the main looper, so onNotify always runs on the main thread, after any progress
     * calls.
     */
    private void notify(Handler main, final ProgressListener listener, final int error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onNotify(error, msg);
            }
        });
    }

    private static class CountingStream extends java.io.FilterInputStream {
        private final int total;
        private final ProgressListener listener;
        private int finished;

        CountingStream(InputStream in, int total, ProgressListener listener) {
            super(in);
            this.total = total;
            this.listener = listener;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count(1);
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // The -1 at end of stream is not counted, so finished stops at the bytes actually
            // read.
            int n = super.read(b, off, len);
            if (n > 0) {
                count(n);
            }
            return n;
        }

        private void count(int n) {
            finished += n;
            listener.onProgress(total, finished);
        }
    }
}
