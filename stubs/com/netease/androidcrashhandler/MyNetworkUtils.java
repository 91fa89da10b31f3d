// Stand-in for NetEase's crash uploader (com.netease.androidcrashhandler.MyNetworkUtils): posts a
// report's params and files as multipart/form-data to the address in the system property
// "androidcrashhandler.url" (no address: nothing is sent, the report is only logged).
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postOtherError(MyPostEntity entity) {
        post(entity, "other");
    }

    public void postScriptError(MyPostEntity entity) {
        post(entity, "script");
    }

    private void post(MyPostEntity entity, String type) {
        final MyPostEntity report = new MyPostEntity(entity);
        report.setParam("error_type", type);
        final String address = System.getProperty("androidcrashhandler.url");
        if (address == null || address.isEmpty()) {
            Log.w("AndroidCrashHandler", "no upload address; report kept local: " + report.params + " " + report.files.keySet());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String boundary = UUID.randomUUID().toString();
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : report.params.entrySet()) {
                        body.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                                .append(e.getValue()).append("\r\n");
                    }
                    for (Map.Entry<String, String[]> e : report.files.entrySet()) {
                        body.append("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(e.getKey()).append("\"\r\n")
                                .append("Content-Type: ").append(e.getValue()[1]).append("\r\n\r\n")
                                .append(e.getValue()[0]).append("\r\n");
                    }
                    body.append("--").append(boundary).append("--\r\n");
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    Log.i("AndroidCrashHandler", "report posted: " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("AndroidCrashHandler", "report not posted", e);
                }
            }
        }).start();
    }
}
