/*
 * HTTP helpers over HttpURLConnection that report GET results through ResponseCallBack and can pin
 * a request to a chosen Network. createUrlConnection builds every connection. executeGetRequest
 * performs the GET and follows a 302 itself, while doGetRequest runs it on a new thread. Several
 * routines try to push a GET onto cellular data: disconnecting Wi-Fi and polling, requesting a
 * cellular Network on API 21+ with a 5-second timer, or, below 21, reflective HIPRI routing
 * through ReflectUtils. doPostRequest is synchronous and rethrows I/O failures unchecked.
 * doUrsGetRequest encrypts its query parameters before delegating to doGetRequest.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.netease.nis.quick_pass_libary.utils.urs.CommonUtil;
import com.netease.nis.quick_pass_libary.utils.urs.CryptoUtil;
import com.netease.nis.quick_pass_libary.utils.urs.ErrorCode;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@Keep
public class HttpUtil {


    /**
     * Both limits are in milliseconds and apply to every connection from createUrlConnection.
     */
    private static final int CONNECT_TIMEOUT_TIME = 7000;
    private static final int READ_TIMEOUT_TIME = 7000;

    /**
     * Passed when a caller gives no headers, so only the Keep-Alive header is sent.
     */
    public static final Map<String, Object> EMPTY_HEADER = new HashMap(0);
    /**
     * A null network makes createUrlConnection open the URL on the process default route.
     */
    public static final Network DEFAULT_NETWORK = null;

    /**
     * 网络请求回调
     */
    public interface ResponseCallBack {
        void onSuccess(String result);

        void onError(int errorCode, String msg);
    }

    private static void addRequestHeaders(HttpURLConnection conn, Map<String, Object> headerMap) {
        // Set before the caller's headers; entries use addRequestProperty, so a caller key that
        // repeats an existing header adds a value instead of replacing it.
        conn.setRequestProperty("connection", "Keep-Alive");
        if (headerMap != null) {
            Set<Map.Entry<String, Object>> entrys = headerMap.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {
                // A null value is sent as an empty header value rather than skipped.
                conn.addRequestProperty(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
    }


    //移动数据先于Wi-Fi连接
    public static void closeWifi(Context mContext, String url, ResponseCallBack responseCallBack) {
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = mConnMgr.getActiveNetworkInfo();
        // Wi-Fi is dropped only when it or WiMAX is the active network; if mobile data is already
        // active, the first poll below sends the request at once.
        if (activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIMAX)) {
            WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifimanager != null) {
                wifimanager.disconnect();
            }
        }

        // Polls up to 10 times at 500 ms, about 5 seconds, blocking the calling thread; an
        // interrupt is printed and polling continues.
        for (int i = 0; i < 10; i++) {
            NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                    // The GET runs on its own thread, so this method returns before the callback
                    // fires.
                    doGetRequest(url, responseCallBack);
                    return;
                }
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Error 10004 means cellular never became the connected active network within the polling
        // window.
        responseCallBack.onError(10004, "当前状态为wifi和数据流量同时开启，切换到数据流量超时，请重试");
    }

    public static void connectWifi(Context mContext) {
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = mConnMgr.getActiveNetworkInfo();
        WifiManager wifimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifimanager != null) {
            // Turns Wi-Fi on and asks it to reconnect.
            wifimanager.setWifiEnabled(true);
            wifimanager.reconnect();
        }
    }

    private static HttpURLConnection createUrlConnection(String url, String method, Network network, Map<String, Object> headerMap) {
        HttpURLConnection conn = null;
        URL mURL;
        try {
            mURL = new URL(url);
            if (network != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Binding a socket to a specific Network needs API 21, so on older systems a
                    // pinned request yields no connection and the caller reports error 10002.
                    return null;
                } else {
                    conn = (HttpURLConnection) network.openConnection(mURL);
                }
            } else {
                conn = (HttpURLConnection) mURL.openConnection();
            }

            conn.setConnectTimeout(CONNECT_TIMEOUT_TIME);
            conn.setReadTimeout(READ_TIMEOUT_TIME);
            conn.setRequestMethod(method);

            conn.setDoInput(true);
            // Only POST enables the output stream; any other method string leaves the default.
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else if (method.equals("GET")) {
                conn.setDoOutput(false);
            }
            conn.setUseCaches(false);
            // Same-protocol redirects are followed here; executeGetRequest also handles a 302 that
            // reaches it, such as one that switches protocol.
            conn.setInstanceFollowRedirects(true);

            addRequestHeaders(conn, headerMap);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure, such as a malformed URL or an unknown method, becomes a null
            // return that callers treat as a connection failure.
            return null;
        }


        return conn;
    }

    @Keep
    public static void doGetRequest(String url, final ResponseCallBack callBack) {
        doGetRequest(url, callBack, EMPTY_HEADER);
    }

    @Keep
    public static void doGetRequest(final String url, final ResponseCallBack callBack, final Map<String, Object> headerMap) {
        // Each call starts a new thread, so callbacks run off the caller's thread, and never on
        // the UI thread.
        new Thread() {
            @Override
            public void run() {
                NetworkUtils.debugLog("request url:" + url);
                executeGetRequest(url, callBack, DEFAULT_NETWORK, headerMap);
            }
        }.start();

    }


    private static void executeGetRequest(String url, final ResponseCallBack callBack, Network network, Map<String, Object> headerMap) {

        String data = "";

        HttpURLConnection conn = createUrlConnection(url, "GET", network, headerMap);
        if (conn != null) {


            try {
                conn.connect();

                int responseCode = conn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    String location;
                    // Only a 302 with a non-empty Location is retried, on the same network with
                    // the same headers; the recursion runs before this connection is disconnected
                    // in finally.
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            && !TextUtils.isEmpty(location = conn.getHeaderField("Location"))) {
                        executeGetRequest(location, callBack, network, headerMap);
                    } else {
                        // Any other non-200 status, including other redirect codes, is reported as
                        // error 10000 with the code appended.
                        callBack.onError(10000, "Http状态码异常:" + conn.getResponseCode());
                    }

                } else {
                    /* Read Response */
                    InputStream is = conn.getInputStream();
                    // The body is read as UTF-8 and handed whole to onSuccess.
                    data = CommonUtil.readStream(is, "utf-8");
                    callBack.onSuccess(data);
                }
            } catch (IOException e) {
                NetworkUtils.debugLog(e.toString());
                // Connect, read and timeout failures all arrive here as error 10001.
                callBack.onError(10001, "网络请求出现异常" + e.toString());
            } finally {
                conn.disconnect();
            }
        } else {
            // Error 10002 covers every null result from createUrlConnection.
            callBack.onError(10002, "与服务端网络建立连接失败");
            NetworkUtils.debugLog("与服务端网络建立连接失败");
        }
    }


    /**
     * 通过移动数据流量发起GET请求
     */
    public static void doGetRequestByMobileNet(final Context mContext, final String url, final ResponseCallBack callBack, final Map<String, Object> headerMap) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkUtils.debugLog("sdk ver 大于21");

            // The request asks for a network that offers internet and uses the cellular transport,
            // so Wi-Fi cannot satisfy it.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

            NetworkRequest networkRequest = builder.build();
            // One-element array so the anonymous callback can flip it; it keeps a second
            // onAvailable before unregistering from issuing another request.
            final boolean[] done = {false};
            final Timer timer = new Timer();

            final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    NetworkUtils.debugLog("切换网络成功");

                    // Cancelling the timer first stops the 5-second timeout from reporting an
                    // error after the network has arrived.
                    timer.cancel();
                    timer.purge();
                    if (!done[0]) {
                        // The GET runs synchronously inside the network callback, bound to the
                        // granted cellular Network.
                        executeGetRequest(url, callBack, network, headerMap);
                        done[0] = true;
                    }

                    connectivityManager.unregisterNetworkCallback(this);
                }
            };


            connectivityManager.requestNetwork(networkRequest, callback);


            // If no cellular network arrives within 5000 ms, the request is withdrawn and error
            // 10004 is reported on the timer's thread.
            timer.schedule(new TimerTask() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    timer.cancel();
                    connectivityManager.unregisterNetworkCallback(callback);
                    callBack.onError(10004, "当前状态为wifi和数据流量同时开启，切换到数据流量超时，请重试");
                }
            }, 5000);
        } else {
            NetworkUtils.debugLog("sdk ver 小于21");
            boolean routed = false;
            try {
                // Legacy path: ReflectUtils boxes the int argument to Integer and matches it to
                // the int parameter of the hidden method.
                Object ret = ReflectUtils.invokeMethod(connectivityManager, "startUsingNetworkFeature", ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
                NetworkUtils.debugLog("startUsingNetworkFeature:%s", ret);
                // Waits up to 20 times 300 ms, about 6 seconds, for the HIPRI network to reach
                // CONNECTED; the loop ends after the last try whether or not it connected.
                for (int i = 0; i < 20 && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().toString().compareTo(NetworkInfo.State.CONNECTED.toString()) != 0; i++) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {

                    }
                }

                String host = NetworkUtils.extractHost(url);
                // The host is resolved to a 32-bit IPv4 value in the layout produced by
                // NetworkUtils.resolveIpToInt, or -1 if resolution fails.
                int hostAddress = NetworkUtils.resolveIpToInt(host);

                routed = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
                // The reflective call's result replaces the direct call's, so only it decides
                // routed; any exception leaves the last assigned value.
                routed = ReflectUtils.invokeMethod(connectivityManager, "requestRouteToHost", ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
            } catch (Exception e) {

            }

            if (routed) {
                NetworkUtils.debugLog("网络切换成功");
                // No Network is passed; the request relies on the host route just added, and runs
                // on the caller's thread.
                executeGetRequest(url, callBack, null, headerMap);
            } else {

                callBack.onError(10004, "当前状态为wifi和数据流量同时开启，切换到数据流量超时,请重试");
                NetworkUtils.debugLog("当前状态为wifi和数据流量同时开启，切换到数据流量失败,系统API<21");
            }
        }
    }


    public static String doPostRequest(String url, String data, Network network, Map<String, Object> headerMap) {
        HttpURLConnection mHttpURLConnection = null;
        String retData = "";
        // Runs on the calling thread and blocks until the response is read or fails.
        mHttpURLConnection = HttpUtil.createUrlConnection(url, "POST", network, headerMap);
        if (mHttpURLConnection == null) {
            // When no connection can be built, the result is an empty string with no exception.
            return "";
        }
        try {
            boolean isError = false;
            OutputStream mOutputStream = new BufferedOutputStream(mHttpURLConnection.getOutputStream());

            try {
                byte[] bytes = data.getBytes("UTF-8");
                mOutputStream.write(bytes, 0, bytes.length);
                mOutputStream.flush();
            } catch (IOException ex) {
                isError = true;
                throw ex;
            } finally {
                // Closing the body stream before asking for the status ends the request body; the
                // response is read only after it is sent.
                mOutputStream.close();
            }

            if (!isError) {
                if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream mInputStream = mHttpURLConnection.getInputStream();
                    retData = CommonUtil.readStream(mInputStream, "utf-8");
                } else {
                    // A non-200 status becomes an IOException so it leaves by the same unchecked
                    // path as transport failures.
                    throw new IOException("Response status code is invalid "
                            + mHttpURLConnection.getResponseCode());
                }
            }
        } catch (IOException e) {
            NetworkUtils.debugLog("Post request error:%s", e);
            // The original IOException leaves unwrapped even though the signature declares none;
            // the finally below still disconnects.
            throw sneakyThrow(e);
        } finally {

            mHttpURLConnection.disconnect();

        }
        return retData;
    }


    public static void doUrsGetRequest(String url, String id, String key, Map params, ResponseCallBack callBack, final Map<String, Object> headerMap) {
        try {

            // The caller's parameters are serialized into one query string and encrypted with the
            // key before sending.
            String strParams = CommonUtil.buildQueryString(params);
            String encryptParams = CryptoUtil.encrypt(strParams, key);

            // The caller's map is cleared and reused, so after this call it holds only id and the
            // encrypted params.
            params.clear();
            params.put("id", id);
            params.put("params", encryptParams);
            url = CommonUtil.appendQuery(url, params);
            doGetRequest(url, callBack, headerMap);
        } catch (Throwable e) {
            if (callBack != null) {
                callBack.onError(ErrorCode.CODE_EXCEPTION, e.toString());
            }
        }
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked, so a
        // checked exception passes through as itself. The return type lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
