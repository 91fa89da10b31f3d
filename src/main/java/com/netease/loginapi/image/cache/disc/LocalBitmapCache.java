/*
 * Builds an index of image files found in configured cache directories, kept in a static map from
 * absolute path to File that all instances share. readCacheMap registers a configuration, skips a
 * directory it has already seen, and scans either on the calling thread or in an AsyncTask. A file
 * enters the index only if BitmapFactory can read its bounds and the configuration's filter
 * accepts it. sIsReady and mActiveWorker track scan state. Listeners are notified only when an
 * asynchronous scan finishes, and remove and clear delete the files from disk as well as from the
 * index.
 */
package com.netease.loginapi.image.cache.disc;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.loginapi.image.cache.BitmapCache;
import com.netease.urs.android.http.utils.ArgumentChecker;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LocalBitmapCache implements BitmapCache<String, File> {
    static final String TAG = "LocalBitmapCache";
    /**
     * Non-null while an asynchronous scan runs; readCacheMap returns at once while it is set, so
     * only one asynchronous scan runs at a time.
     */
    private static LocalCacheReadWorker mActiveWorker;
    private static boolean sIsReady;
    /**
     * Static, so every instance reads and writes the same index; keys are absolute file paths.
     */
    private static ConcurrentHashMap<String, File> sLocalBitmapFiles = new ConcurrentHashMap<>();
    private static List<LocalCacheConfig> sConfigurations = new ArrayList<>();
    private static HashSet<OnLocalCacheReadListener> sListeners = new HashSet<>();
    private LocalCacheConfig mCurrConfiguration;

    public LocalBitmapCache() {
        init();
    }

    /**
     * Recreates the static collections only if they are null; they already have values from their
     * declarations.
     */
    private void init() {
        if (sLocalBitmapFiles == null) {
            sLocalBitmapFiles = new ConcurrentHashMap<>();
        }
        if (sConfigurations == null) {
            sConfigurations = new ArrayList<>();
        }
        if (sListeners == null) {
            sListeners = new HashSet<>();
        }
    }

    /**
     * Configurations match on cache directory alone; a second config for the same directory with a
     * different filter counts as already applied.
     */
    private boolean isConfigurationApplied(LocalCacheConfig conf) {
        if (sConfigurations != null) {
            for (LocalCacheConfig local : sConfigurations) {
                if (local.getCacheDir().equals(conf.getCacheDir())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads mCurrConfiguration, so readCacheMap sets it before any scan starts; a null cache
     * filter accepts every file that passes ImageFilter.
     */
    private void readLocalCache(File parent) {
        File[] files = parent.listFiles(new ImageFilter());
        for (File local : files) {
            FileFilter ff = mCurrConfiguration.getCacheFilter();
            if (ff == null || ff.accept(local)) {
                sLocalBitmapFiles.put(local.getAbsolutePath(), local);
            }
        }
    }

    public long cacheSize() {
        long total = 0;
        for (File local : sLocalBitmapFiles.values()) {
            total += local.length();
        }
        return total;
    }

    public void clear() {
        // Iterates a live key view of the concurrent map, which tolerates concurrent changes;
        // files that are missing or not writable are skipped but still dropped from the index
        // below.
        for (String key : this.keys()) {
            File file = get(key);
            if (file != null && file.exists() && file.canWrite()) {
                file.delete();
            }
        }
        sLocalBitmapFiles.clear();
    }

    public int count() {
        return sLocalBitmapFiles.size();
    }

    public File get(Object file) {
        return sLocalBitmapFiles.get(file);
    }

    public boolean isFetching() {
        return mActiveWorker != null;
    }

    public boolean isReady() {
        return sIsReady;
    }

    public Collection<String> keys() {
        return sLocalBitmapFiles.keySet();
    }

    public boolean put(String key, File value) {
        // Returns true only when the key was new; replacing an existing entry returns false.
        return sLocalBitmapFiles.put(key, value) == null;
    }

    /**
     * Resets the shared state but does not cancel a running worker or clear mActiveWorker.
     */
    public void quit() {
        sLocalBitmapFiles.clear();
        sConfigurations.clear();
        sListeners.clear();
        sIsReady = false;
    }

    /**
     * Steps run in a fixed order: a null directory returns, a running worker causes the call to be
     * ignored, and an already-registered directory only sets ready. Otherwise the config is
     * registered before readability is checked, so an unreadable directory is still recorded and a
     * later call for it only marks the cache ready.
     */
    public void readCacheMap(LocalCacheConfig config, boolean synchronously) {
        ArgumentChecker.checkNotNull(config, "");
        if (config.getCacheDir() == null)
            return;
        if (mActiveWorker != null)
            return;//存在异步读取worker，直接忽略
        if (isConfigurationApplied(config)) {
            sIsReady = true;
            return;
        }
        mCurrConfiguration = config;
        sConfigurations.add(config);
        File cacheRoot = config.getCacheDir();
        if (cacheRoot.exists() && cacheRoot.isDirectory() && cacheRoot.canRead()) {
            sIsReady = false;
            // The synchronous path sets ready directly and notifies no listeners.
            if (synchronously) {
                readLocalCache(config.getCacheDir());
                sIsReady = true;
            } else {
                mActiveWorker = new LocalCacheReadWorker();
                try {
                    mActiveWorker.execute(config.getCacheDir());
                } catch (Exception exc) {
                    // Clearing the worker keeps a failed start from blocking later calls; the
                    // config stays registered.
                    mActiveWorker = null;
                }
            }
        } else {
            Log.e(TAG, "本地缓存路径不可读");
        }
    }

    public void registerListener(OnLocalCacheReadListener listener) {
        sListeners.add(listener);
    }

    public File remove(Object file) {
        // Returns null when the file was deleted or the key was absent, and returns the File when
        // deletion failed; in both cases the entry has already left the index.
        File temp = sLocalBitmapFiles.remove(file);
        if (temp != null)
            return temp.delete() ? null : temp;
        else
            return null;
    }

    /**
     * Locks only this instance, while the state it changes is static and shared across instances.
     */
    public synchronized void syncReadCacheMap(LocalCacheConfig conf) {
        this.readCacheMap(conf, true);
    }

    public void unregisterListener(OnLocalCacheReadListener listener) {
        sListeners.remove(listener);
    }

    public interface LocalCacheConfig {
        File getCacheDir();

        FileFilter getCacheFilter();

        LocalPathTranslator getDefaultLocalPathTranslator();
    }

    public interface OnLocalCacheReadListener {
        void onRead(LocalBitmapCache local);
    }

    class ImageFilter implements FileFilter {
        /**
         * inJustDecodeBounds makes decodeFile read only the dimensions without allocating pixels;
         * a -1 width or height means the file could not be read as an image.
         */
        BitmapFactory.Options opts = new BitmapFactory.Options() {
            {
                this.inJustDecodeBounds = true;
            }
        };

        private ImageFilter() {}

        public boolean accept(File file) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            return opts.outWidth != -1 && opts.outHeight != -1;
        }
    }

    class LocalCacheReadWorker extends AsyncTask<File, Void, Void> {
        protected Void doInBackground(File... files) {
            readLocalCache(files[0]);
            return null;
        }

        /**
         * A cancelled scan clears the worker but leaves sIsReady unchanged and notifies no one.
         */
        protected void onCancelled() {
            mActiveWorker = null;
        }

        /**
         * Runs on the main thread: it marks the cache ready and clears the worker before notifying
         * each listener, so listeners see a finished, idle cache.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            sIsReady = true;
            mActiveWorker = null;
            Iterator<OnLocalCacheReadListener> it = sListeners.iterator();
            while (it.hasNext()) {
                it.next().onRead(LocalBitmapCache.this);
            }
        }
    }
}
