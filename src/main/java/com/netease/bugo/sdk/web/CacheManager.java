/*
 * Answers web page requests from files in the script bundle. fileFor maps an http or https URL to
 * a file under the web directory of BundleManager's script path, and getCached opens that file as
 * a WebResourceResponse of the class the caller asks for. One lazily created instance is shared
 * through the synchronized getInstance, and each call resolves the cache root again, so it follows
 * the current script path.
 */
package com.netease.bugo.sdk.web;

import android.net.Uri;

import com.netease.bugo.sdk.bundle.BundleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 网页离线缓存: url http(s)://host/path 对应脚本包里的文件 web/host/path (装在BundleManager.getScriptPath()下,
 * path以/结尾时为其下的index.html; 解码后出了web目录的不算). 有缓存时按所需类型(系统或X5的WebResourceResponse)回答页面请求.
 */
public class CacheManager {
    private static final String CACHE_DIR = "web";
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    File getCacheRoot() {
        return new File(BundleManager.getInstance().getScriptPath(), CACHE_DIR);
    }

    File fileFor(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            return null;
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File file = new File(new File(getCacheRoot(), uri.getHost()), path);
        try {
            // Comparing canonical paths resolves any .. segments first, and the trailing separator
            // also rejects the root itself and a sibling directory whose name starts with web.
            return file.getCanonicalPath().startsWith(getCacheRoot().getCanonicalPath() + File.separator) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    public <T> T getCached(String url, Class<T> type) {
        File file = fileFor(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        // When the guess from the file name is null, .js and .css get fixed types and anything
        // else is octet-stream.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) {
            mime = file.getName().endsWith(".js") ? "application/javascript"
                    : file.getName().endsWith(".css") ? "text/css" : "application/octet-stream";
        }
        try {
            InputStream data = new FileInputStream(file);
            if (type == android.webkit.WebResourceResponse.class) {
                return type.cast(new android.webkit.WebResourceResponse(mime, "utf-8", data));
            }
            // Any other requested class gets this response; if it is not that class either, the
            // cast throws and the catch turns it into null.
            return type.cast(new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mime, "utf-8", data));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
