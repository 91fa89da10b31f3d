/*
 * Gives Lua scripts asynchronous HTTP requests. Each public verb method passes its method name to
 * connect, which checks the URL and the JSON header text on the calling thread and then queues the
 * request on a small thread pool. The worker sends the headers and an optional body, reads the
 * whole response into a byte array, and hands the code, error and bytes to callbackLua.
 * callbackLua posts to the handler and reaches Lua through BugoManager. The array that the verb
 * methods return only says whether the request was queued; the real result arrives later.
 */
package com.netease.bugo.sdk.Network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.INetwork;
import com.netease.bugo.sdk.util.AppUtil;
import com.netease.bugo.sdk.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class Network implements INetwork {

    /** Connect and read timeout of each request, in ms. */
    static int timeoutMs = 60000;

    private ExecutorService threadPool;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs
     * this Network, and that thread must have one.
     */
    private Handler handler=new Handler();
    public Network(){
        // Starts with one thread. Because the queue holds up to 1024 tasks, a second or third
        // thread is added only once the queue is full. With 3 threads busy and 1024 tasks queued,
        // execute throws RejectedExecutionException out of connect.
        threadPool = new ThreadPoolExecutor(1, 3, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024));
    }

    /**
     * Lua receives three values in order: status code, error text (null on success) and raw body
     * (null if the request failed before the body was read). For example {200, null, bytes}, or
     * {-2002, exception message, null}.
     */
    private void callbackLua(final LuaObject callback, final Object arg, final int code, final String error, final byte[] response){
        handler.post(new Runnable() {
            public void run() {
                Object[] params = new Object[3];
                params[0] = code;
                params[1] = error;
                params[2] = response;
                BugoManager.getInstance().invokeOnMainThread(callback, arg, params);
            }
        });
    }
    /**
     * Returns {-1, message} without starting anything when the URL is malformed or the header text
     * is not a JSON object. Otherwise it returns {0, null} at once, and the outcome reaches Lua
     * only through luaCallback. Header text for which AppUtil.isEmpty holds is skipped, and null
     * content means no body is written.
     */
    private Object[] connect(final LuaObject luaCallback,final Object luaArg, final String method, final String requestUrl, final String requestHeaders, final String content){

        final URL url;
        try {
            url = new URL( requestUrl);
        } catch (MalformedURLException e) {
            return new Object[]{-1, e.getMessage()};
        }

        JSONObject headersObj=null;
        if(!AppUtil.isEmpty(requestHeaders)) {
            try {
                 headersObj = new JSONObject(requestHeaders);
            } catch (JSONException e) {
                return new Object[]{-1, e.getMessage()};
            }
        }

        // URLs containing "beat" are left out of the send log.
        if(!requestUrl.contains("beat")) {
            Log.i("http send", method + " to url " + url + " with headers: " + requestHeaders + " content: " + content);
        }
        // Copied into a final local so that the anonymous Runnable can capture it.
        final JSONObject headers = headersObj;
        threadPool.execute(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                // These start values reach Lua unchanged if an unchecked exception escapes both
                // catch clauses, because the finally block still reports code 0 with a null error
                // and a null result.
                int code = 0;
                String error = null;
                InputStream is = null;
                ByteArrayOutputStream out = null;
                byte[] result = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    conn.setRequestMethod(method);
                    conn.setRequestProperty("Accept-Charset", "utf-8");
                    // Set before the caller's headers, and setRequestProperty replaces existing
                    // values, so a caller header named Channel overrides this one.
                    conn.setRequestProperty("Channel", BugoSDK.getInstance().getChannel());
                    if (headers != null) {
                        @SuppressWarnings("unchecked") Iterator<String> ite = headers.keys();
                        while (ite.hasNext()) {
                            String key = ite.next();
                            // Each JSON value is sent in its string form; a JSONException thrown
                            // here is reported to Lua as code -1.
                            conn.setRequestProperty(key, headers.getString(key));
                        }
                    }
                    if (content != null) {
                        // Must come before getOutputStream. The writer uses the platform default
                        // charset, and even an empty string makes the request carry a body.
                        conn.setDoOutput(true);
                        OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                        outputStream.write(content);
                        outputStream.flush();
                    }

                    code = conn.getResponseCode();
                    // For statuses of 400 and above, the reason phrase becomes the error text and
                    // the body is read from the error stream. For example, a 404 gives Lua {404,
                    // its reason phrase, the error page bytes or an empty array}.
                    if (code >= 400) {
                        error = conn.getResponseMessage();
                        is = conn.getErrorStream();
                        if (is == null) {
                            // an error status with no body
                            is = new ByteArrayInputStream(new byte[0]);
                        }
                    } else {
                        is = conn.getInputStream();
                    }

                    BufferedInputStream bis = new BufferedInputStream(is);
                    out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop; with a 1024-byte
                    // buffer it never returns 0.
                    while ((len = bis.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    bis.close();
                    out.flush();
                    result = out.toByteArray();
                    out.close();

                    // Decoded with the platform default charset, for the log only; Lua gets the
                    // raw bytes.
                    Log.i("http response", new String(result));

                } catch (IOException e) {
                    // Reached on timeouts, connection failures and stream errors. The code is
                    // -2002 when NetworkUtils reports TYPE_NONE and -2001 otherwise, including
                    // when the SDK has no context. Any HTTP status already read is overwritten.
                    Context context = BugoSDK.getInstance().getContext();
                    if (null != context) {
                        int nettype = NetworkUtils.getNetworkType(context);
                        if (nettype == NetworkUtils.TYPE_NONE) {
                            code = -2002;
                        }else {
                            code = -2001;
                        }
                    } else {
                        code = -2001;
                    }
                    error = e.getMessage();
                    e.printStackTrace();
                } catch (JSONException e) {
                    code = -1;
                    error = e.getMessage();
                    e.printStackTrace();
                } finally {
                    // The finally block runs on every path, so each queued request reports once,
                    // after disconnect. A null luaCallback turns the request into fire-and-forget.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (luaCallback != null) {
                        callbackLua(luaCallback, luaArg, code, error, result);
                    }
                }
            }
        });
        return new Object[]{0, null};
    }

    public Object[] deleteAsync(final LuaObject luaCallback,final Object luaArg, final String requestUrl, final String requestHeaders, final String content) {
        return connect(luaCallback,luaArg, "DELETE", requestUrl, requestHeaders, content);
    }

    public Object[] getAsync(final LuaObject luaCallback,final Object luaArg,  final String requestUrl, final String requestHeaders) {
        return connect(luaCallback,luaArg, "GET", requestUrl, requestHeaders, null);
    }

    /**
     * Returns {0, null, type} with the NetworkUtils type value, or {-5, message} when the SDK has
     * no context yet.
     */
    public Object[] getCurrentNetworkState() {
        Context context = BugoSDK.getInstance().getContext();
        if (null != context) {
            int nettype = NetworkUtils.getNetworkType(context);
            Log.d("AAAAAAAAAAAAnetType", String.valueOf(nettype));

            return new Object[]{0, null , nettype};
        }
        return new Object[]{-5, "没有context"};
    }

    public Object[] patchAsync(final LuaObject luaCallback,final Object luaArg, final String requestUrl, final String requestHeaders, final String content) {
        return connect(luaCallback,luaArg, "PATCH", requestUrl, requestHeaders, content);
    }

    public Object[] postAsync(final LuaObject luaCallback,final Object luaArg, final String requestUrl, final String requestHeaders, final String content) {
        return connect(luaCallback,luaArg, "POST", requestUrl, requestHeaders, content);
    }

    public Object[] putAsync(final LuaObject luaCallback,final Object luaArg, final String requestUrl, final String requestHeaders, final String content) {
        return connect(luaCallback,luaArg,"PUT", requestUrl, requestHeaders, content);
    }
}
