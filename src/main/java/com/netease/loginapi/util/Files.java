/*
 * File helpers. cut moves a file and falls back to a byte copy when a rename fails, and delete
 * removes a path. ObjectStore writes and reads one Java-serialized object per file name in the
 * app's files directory; it logs failures through SdkLogger and reports them as false or null
 * instead of throwing.
 */
package com.netease.loginapi.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class Files {

    /**
     * 移动文件
     * @return 目标文件
     */
    public static File cut(String from, String to) throws IOException {
        File src = new File(from);
        File dst = new File(to);
        File parent = dst.getParentFile();
        // Missing parent directories are created first, and a failed mkdirs stops the move before
        // anything is touched.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // An existing target is removed so that the rename or the copy replaces it.
        if (dst.exists() && !dst.delete()) {
            throw new IOException("Cannot replace " + dst);
        }
        // renameTo can fail, for example across file systems; the copy then streams 8 KiB blocks
        // and deletes the source afterwards.
        if (!src.renameTo(dst)) {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            src.delete();
        }
        return dst;
    }

    /** @return 文件是否已删除 */
    public static boolean delete(String path) {
        // A null path gives false without touching the disk.
        return path != null && new File(path).delete();
    }

    /**
     * 序列化对象存储在应用的files目录
     */
    public static class ObjectStore {

        public static boolean save(Context context, String name, Object obj) {
            try {
                // An existing file of the same name is overwritten.
                ObjectOutputStream out = new ObjectOutputStream(
                        new FileOutputStream(new File(context.getFilesDir(), name)));
                try {
                    out.writeObject(obj);
                } finally {
                    out.close();
                }
                return true;
            } catch (IOException e) {
                SdkLogger.e(Files.class, -1, e);
                return false;
            }
        }

        /** @return 存储的对象，没有或读取失败为null */
        public static Object load(Context context, String name) {
            File file = new File(context.getFilesDir(), name);
            if (!file.exists()) {
                return null;
            }
            try {
                FileInputStream fin = new FileInputStream(file);
                ObjectInputStream in;
                try {
                    in = new ObjectInputStream(fin);
                } catch (IOException e) {
                    // If the stream header can't be read, the file stream is closed here, because
                    // no ObjectInputStream owns it yet.
                    fin.close();
                    throw e;
                }
                try {
                    // Closing in also closes fin; a ClassNotFoundException or corrupt data falls
                    // to the catch and yields null.
                    return in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                SdkLogger.e(Files.class, -1, e);
                return null;
            }
        }
    }
}
