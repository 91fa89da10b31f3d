package com.netease.bugo.sdk.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String ROOT_DIR = "bugoData";

    /** A folder on shared storage that the SDK's games on this device all reach (made when missing). */
    public static String getDeviceWritableRootPath() {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getAbsolutePath();
    }
}
