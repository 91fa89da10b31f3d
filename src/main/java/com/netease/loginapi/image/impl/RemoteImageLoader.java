/*
 * Downloads an image with an HTTP GET through URSHttp and decodes it into a Bitmap using the
 * task's compression args. Bytes are buffered in memory when the declared length is known and at
 * most MAX_IN_MEM_SIZE / 3. They are also written to a temp file in the app cache directory
 * whenever one could be created, and decoding reads from memory or from that file. Progress is
 * posted to a main-thread Handler. stop() sets a flag that is checked before the request and
 * during reading, and the finally block closes the stream and connection and deletes the temp file
 * unless the fetch succeeded.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageLoader;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.Progressable;
import com.netease.loginapi.image.TaskInput;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class RemoteImageLoader implements ImageLoader {
    private static final int BUFFER_SIZE = 2048;
    /**
     * Volatile because stop() is called from a thread other than the one running fetch; nothing in
     * this class clears it, so later fetches on a stopped instance return null.
     */
    volatile boolean stop;
    /**
     * Bound to the main looper so that onProgress always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof ProgressObj) {
                ProgressObj progressObj = (ProgressObj) msg.obj;
                progressObj.progressable.onProgress(progressObj.percent);
            }
            return true;
        }
    });

    public ImageResult fetch(TaskInput input) throws ImageException {
        String dest = null;
        Bitmap result = null;
        HttpResponse connection = null;
        File tmpFile = null;
        FileOutputStream out = null;
        try {
            File cacheDir = URSdk.getContext().getCacheDir();
            if (cacheDir != null) {
                // createTempFile gives a unique "img_…_tmp" name; if cacheDir is null, tmpFile
                // stays null and only the in-memory path remains.
                tmpFile = File.createTempFile("img_", "_tmp", cacheDir);
            }else{
                print("#读取本地图片缓存文件夹失败。");
            }
            if (tmpFile != null && !tmpFile.canWrite()) {
                print("#创建本地图片缓存失败，文件不可写。");
                tmpFile = null;
            }
            if (stop)
                return null;
            // input.params is passed as a raw List of request parameters, so it must be a List or
            // null.
            connection = URSHttp.sync().create().get(input.uri, (List) input.params);

            ImageException.SeriousLevel level = ImageException.SeriousLevel.NORMAL;
            // Only 200 and 206 are read; any other status throws an ImageException whose message
            // is the status code.
            if (connection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK || connection.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_PARTIAL) {
                List<Header> list = connection.getHeaders("Content-Length");
                // Content-Length is tried first and Accept-Length only if it is missing or 0; a
                // non-numeric value throws NumberFormatException, which the catch converts.
                int fileLength = 0;
                if (list != null && list.size() > 0) {
                    fileLength = (Integer.valueOf(list.get(0).getValue()));
                }
                if (fileLength == 0) {
                    list = connection.getHeaders("Accept-Length");
                    if (list != null && list.size() > 0) {
                        fileLength = Integer.valueOf(list.get(0).getValue());
                    }
                }
                // An unknown length (0) never counts as in-memory, so such downloads always go
                // through the temp file.
                boolean inMem = fileLength != 0 && fileLength <= (MAX_IN_MEM_SIZE / 3);
                // With no temp file and no in-memory buffer, the bytes would have nowhere to go,
                // so the fetch fails as SERIOUS.
                if (tmpFile == null && !inMem) {
                    // 无法建立缓存文件
                    level = ImageException.SeriousLevel.SERIOUS;
                    print("#图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求。");

                    throw new ImageException(level, "图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求");
                }
                if (!inMem) {
                    print("#图片大小超过限定值，将写入本地后再读取。file length:" + fileLength);
                }
                long progress = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                InputStream in = connection.getEntity();
                ByteArrayOutputStream mem = null;
                if (inMem) {
                    mem = new ByteArrayOutputStream(fileLength);
                }

                out = null;
                // The file is written even in in-memory mode, so dest can name a complete copy of
                // the download.
                if (tmpFile != null) {
                    out = new FileOutputStream(tmpFile); // 文件写入本地，因此需要流。
                }


                // A percent of -1 is sent once, before reading, to signal that the total length is
                // unknown.
                if (fileLength == 0 && input.getProgressable() != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = new ProgressObj(-1f, input.getProgressable());
                    mHandler.sendMessage(msg);
                }

                int len;
                // stop is checked after each read, so a chunk read just as stop is set is dropped.
                while ((len = in.read(buffer)) != -1 && !stop) {
                    if (input.getProgressable() != null && fileLength != 0) {
                        Message msg = mHandler.obtainMessage();
                        // The fraction is computed before adding the current chunk: with
                        // fileLength 4096 and reads that fill the 2048-byte buffer, the listener
                        // gets 0.0 and then 0.5, and never 1.0 from this loop.
                        float newProgress = (float) ((double) progress / (double) fileLength);

                        msg.obj = new ProgressObj(newProgress, input.getProgressable());
                        mHandler.sendMessage(msg);
                    }
                    if (mem != null)
                        mem.write(buffer, 0, len);
                    if (out != null)    // 文件输出流不为空，则写入本地文件。
                        out.write(buffer, 0, len);
                    progress += len;
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (mem != null){
                    mem.close();
                }
                // A stopped download deletes its temp file and returns null; dest stays null, so
                // the finally block treats it as unfinished.
                if (stop) {
                    if (tmpFile != null && tmpFile.exists())
                        tmpFile.delete();
                    return null;
                }
                ImageCompressArgs args = input.getCompressArgs();
                if (inMem) {
                    result = BitmapUtils.compress(mem.toByteArray(), args);
                } else {
                    // tmpFile cannot be null here, because a download that is not in memory and
                    // has no file was rejected above.
                    if (tmpFile != null)
                        result = BitmapUtils.compress(tmpFile.getAbsolutePath(), args);
                }

                // An empty string means no temp file was made; any non-null dest marks success, so
                // the finally block keeps the file.
                dest = (tmpFile == null ? "" : tmpFile.getAbsolutePath());
                return new ImageResult(dest, result);

            } else {
                level = ImageException.SeriousLevel.NORMAL;
                String reason = "";
                reason += connection.getStatusLine().getStatusCode();
                throw new ImageException(level, reason);
            }
        } catch (Exception exc) {
            // Every exception, including ImageExceptions thrown above, passes through
            // ImageException.from.
            throw ImageException.from(exc);
        } finally {
            // Closes the file stream on paths where an exception skipped the close inside the try.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // dest is set only just before the successful return, so early stops and every
            // exception delete the temp file.
            if (dest == null && tmpFile != null) {// 未成功则删除临时文件
                tmpFile.delete();
            }
            if(connection != null){
                connection.close();
            }
        }
    }

    @Override
    public void stop() {
        this.stop = true;
    }

    /**
     * Has an empty body, so every diagnostic message passed to it is discarded.
     */
    private void print(Object text){
    }

    /**
     * Carries a percent and its target listener from the fetching thread to the main-thread
     * handler.
     */
    static class ProgressObj {
        public float percent;
        public Progressable progressable;

        public ProgressObj(float percent, Progressable progressable) {
            this.percent = percent;
            this.progressable = progressable;
        }
    }

}
