package com.netease.bugo.sdk.util;

import android.app.Application;
import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtil {

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Stops at the first read that returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A copy of array with value put at index. */
    public static Object[] insert(int index, Object[] array, Object value) {
        // index must be in 0..array.length. For example, insert(1, {a, b}, x) gives {a, x, b}.
        Object[] out = new Object[array.length + 1];
        System.arraycopy(array, 0, out, 0, index);
        out[index] = value;
        System.arraycopy(array, index, out, index + 1, array.length - index);
        return out;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** "[process name:pid]", to tell the processes' log lines apart. */
    public static String getProcessTag() {
        // Application.getProcessName() came with API 28; the manifest's minSdkVersion is 21
        return "[" + (Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : "") + ":" + Process.myPid() + "]";
    }
}
