/*
 * Reads device facts: the app version name, the Android ID, the screen size and density, and the
 * total RAM and CPU name parsed from /proc files. findLine scans a /proc file for the first line
 * that starts with a key and contains a colon. getTotalMemory and getCpuName then extract their
 * value from that line, each falling back to 0 or null.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
    /** The GPU's GL_RENDERER; only a thread with a GL context can read it, so the host's renderer sets it. */
    public static String gpuRenderer;

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package name the manager cannot find yields null instead of an exception.
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Total RAM in bytes (MemTotal of /proc/meminfo), 0 when unknown. */
    public static long getTotalMemory() {
        String line = findLine("/proc/meminfo", "MemTotal");
        if (line != null) {
            // Keeps only the digits. For example, "MemTotal:  3874560 kB" becomes "3874560", and
            // multiplying by 1024 gives 3967549440 bytes.
            String kb = line.replaceAll("[^0-9]", "");
            if (kb.length() > 0) {
                return Long.parseLong(kb) * 1024;
            }
        }
        return 0;
    }

    /** The CPU's name from /proc/cpuinfo ("Hardware", else "model name"), null when unknown. */
    public static String getCpuName() {
        String line = findLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = findLine("/proc/cpuinfo", "model name");
        }
        // Takes the text after the first colon and trims it, so "Hardware : foo" gives "foo".
        return line == null ? null : line.substring(line.indexOf(':') + 1).trim();
    }

    /** "widthxheight@dpi" of the default display. */
    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
    }

    /**
     * Returns the first matching line, or null when no line matches or the file can't be read. If
     * the reader was opened, it is closed on every exit.
     */
    private static String findLine(String file, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // The colon check skips lines that start with the key text but are not key:value
                // lines.
                if (line.startsWith(key) && line.contains(":")) {
                    return line;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
