/*
 * Queues an APK download with the system DownloadManager into the public Downloads folder, then
 * registers a receiver for download-complete broadcasts. The receiver ignores broadcasts for other
 * download ids and unregisters itself once its own id arrives. If the manager then returns a URI
 * for the file, it starts a view activity with the package-archive type so the installer opens.
 */
package com.netease.bugo.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 用系统下载服务下载apk, 完成后打开安装界面
 */
public class ApkDownloader {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Context context;

    public ApkDownloader(Context context) {
        // Keeps the application context, so the receiver registered later outlives the caller's
        // activity rather than being tied to it.
        this.context = context.getApplicationContext();
    }

    public void download(String url, String fileName) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        final long downloadId = manager.enqueue(request);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Completion broadcasts for other downloads also reach this receiver and are
                // skipped here.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                ctx.unregisterReceiver(this);
                Uri apk = manager.getUriForDownloadedFile(downloadId);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, APK_TYPE);
                    // NEW_TASK is needed because ctx is not necessarily an activity. The read
                    // grant lets the installer open the content URI returned by the manager.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ctx.startActivity(install);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 26) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
