// Stand-in for NetEase's crash uploader report (com.netease.androidcrashhandler.MyPostEntity):
// the form fields and text files of one crash report.
package com.netease.androidcrashhandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class MyPostEntity {
    final Map<String, String> params = new LinkedHashMap<>();
    // file name -> {content, content type}
    final Map<String, String[]> files = new LinkedHashMap<>();

    public MyPostEntity() {
    }

    public MyPostEntity(MyPostEntity other) {
        synchronized (other) {
            params.putAll(other.params);
            files.putAll(other.files);
        }
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setFile(String content, String fileName, String contentType) {
        files.put(fileName, new String[]{content, contentType});
    }
}
