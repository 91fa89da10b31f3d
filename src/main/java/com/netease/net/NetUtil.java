/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and hands the response headers and body
 * to a ResponseHandler. request picks httpRequest or httpsRequest from the URL scheme. Those two
 * share one sequence: build the query, open the connection, apply the timeouts, Range and Host
 * values found in pHeaders, connect, log any error body into ReportInfo, call processHeader, then
 * processContent, and map the outcome to a small numeric status. simpleHttpRequest follows the
 * same shape but lets setup errors propagate, follows 301/302 redirects itself, and returns
 * whatever processContent returns. getLocalIp and readStream are standalone helpers.
 */
package com.netease.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.netease.download.config.ConfigManager;
import com.netease.report.ReportKeys;
import com.netease.report.ReportInfo;
import com.netease.download.util.LogUtil;
import com.netease.download.util.StrUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetUtil {
    /**
     * Chunk size, in bytes, that readStream reads on each pass; no other method uses it.
     */
    private static final int BUFFER_SIZE = 1024;
    private final static String TAG = "NetUtil";
    /**
     * These two names are looked up in pHeaders and parsed as milliseconds. They are never sent as
     * request headers. Only these keys, "START", "END" and "Host" are read from pHeaders; no other
     * entry reaches the connection.
     */
    private static final String KEY_CONNECT_TIMEOUT_TIME = "KEY_CONNECT_TIMEOUT_TIME";
    private static final String READ_TIMEOUT_TIME = "READ_TIMEOUT_TIME";
    
    public static Object request(String pUrl, Map<String, Object> pRequestParams, 
            String method, Map<String, String> pHeaders, ResponseHandler pHandler) {
        LogUtil.debug(TAG, "NetUtil [excuteReq] 下载通用类");
        LogUtil.debug(TAG,"NetUtil [excuteReq]  pUrl=" + pUrl);
        Object result = 11;
        if (!TextUtils.isEmpty(pUrl)) {
            // The "https" test must come first because every "https" URL also starts with "http".
            // Swapping the branches would send TLS URLs down the plain HttpURLConnection path.
            if (pUrl.startsWith("https")) {
                result = httpsRequest(pUrl, pRequestParams, method, pHeaders, pHandler);
            } else if (pUrl.startsWith("http")) {
                result = httpRequest(pUrl, pRequestParams, method, pHeaders, pHandler);
            }
        } else {
            LogUtil.debug(TAG, "NetUtil [excuteReq] pUrl error");
        }
        return result;
    }
    
    /**
     * 通用兼容获取本地IP地址的方法
     */
    public static String getLocalIp(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager!=null && wifiManager.isWifiEnabled()){
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                @SuppressWarnings("deprecation")
                String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                return ip;
            }else{
                // Without Wi-Fi, the first non-loopback address found while walking every
                // interface is returned, in enumeration order. This may be an IPv6 address string.
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while(en.hasMoreElements()){
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while(inet.hasMoreElements()){
                        InetAddress ip = inet.nextElement();
                        if(!ip.isLoopbackAddress()){
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached when no non-loopback address exists or when a SocketException or
        // NullPointerException (for example a null enumeration or service) was caught above.
        return "127.0.0.1";
    }
    
    /**
     * Drains the stream to EOF in BUFFER_SIZE chunks and returns the bytes as a String. On an
     * IOException it keeps what was read so far and returns that partial text. It does not close
     * the stream it is given.
     */
    public static String readStream(InputStream pErrorStream) {
        BufferedInputStream bis = new BufferedInputStream(pErrorStream);
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int len;
        
        try {
            while ((len = bis.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.warn(TAG, "获取错误信息 异常=" + e);
        }
        // ByteArrayOutputStream.toString decodes with the platform default charset, not with any
        // charset named by the response.
        return bytes.toString();
    }
    
    /**
     * Plain-HTTP request returning an Object status: 0 when the response was 200/206 and no
     * handler is set, or the handler returned true. It returns 1 when the code was not 200/206,
     * the body stream could not be opened, or the handler returned false. It returns 11 for a
     * malformed URL or failed openConnection, and 13, 4 or 11 when processContent throws.
     * Redirects are not followed.
     */
    public static Object httpRequest(String pUrl, Map<String, Object> pParams, String method, Map<String, String> pHeaders,
            ResponseHandler pHandler) {
        LogUtil.debug(TAG,"NetUtil [excuteHttpReq]");
        LogUtil.debug(TAG,"NetUtil [excuteHttpReq] pUrl=" + pUrl);
        StringBuilder pRequestParams = new StringBuilder();
        String reqUrl = pUrl;
        if (pParams != null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] params=" + pParams.toString() + ", url=" + pUrl);
            Iterator<Map.Entry<String, Object>> iterator = pParams.entrySet().iterator();
            Entry<String, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                // Joins entries as key=value pairs with "&" in the map's iteration order, using
                // each value's toString with no URL encoding. For example {a=1, b=x} gives
                // "a=1&b=x", so callers must pass already-encoded text.
                if (pRequestParams.length() > 0) {
                    pRequestParams.append("&");
                }
                pRequestParams.append(entry.getKey());
                pRequestParams.append("=");
                pRequestParams.append(entry.getValue());
            }
            // The joined string goes onto the URL only for GET; for POST it is written as the body
            // later. For any other method name it is built but never sent.
            if ("GET".equalsIgnoreCase(method)) {
                if (pRequestParams.length() > 0) {
                    reqUrl += ("?" + pRequestParams.toString());
                }
            }
        }
        LogUtil.debug(TAG,"NetUtil [excuteHttpReq] reqUrl=" + reqUrl);
        LogUtil.debug(TAG,"NetUtil [excuteHttpReq] oversea=" + ConfigManager.getInstance().getOversea() + ", url=" + reqUrl);
        
        URL url = null;
        try {
            url = new URL(reqUrl);
        } catch (MalformedURLException e) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] MalformedURLException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            url = null;
        }
        if (url == null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] url is null, url=" + reqUrl);
            // A malformed URL ends the call here with 11, before any connection exists, so the
            // handler is never called.
            return 11;
        }
        
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] IOException1=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
        }
        
        if (conn == null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] conn is null, url=" + reqUrl);
            return 11;
        } else {
            // Defaults of 5000 ms apply unless pHeaders supplies a value. A value that is present
            // but not an integer (for example "abc") also falls back to 5000 rather than failing
            // the request.
            int connectTimeout = 5000;
            int readTimeout = 5000;
            if (pHeaders != null) {
                if (pHeaders.containsKey(KEY_CONNECT_TIMEOUT_TIME)) {
                    try {
                        LogUtil.debug(TAG,"NetUtil [excuteHttpReq] 重新设置连接超时时间, url=" + reqUrl);
                        connectTimeout = Integer.parseInt(pHeaders.get(KEY_CONNECT_TIMEOUT_TIME));
                    } catch (Exception e) {
                        LogUtil.error(TAG,"NetUtil [excuteHttpReq] Exception2=" + e.toString() + ", url=" + reqUrl);
                        e.printStackTrace();
                        connectTimeout = 5000;
                    }
                }
                if (pHeaders.containsKey(READ_TIMEOUT_TIME)) {
                    try {
                        LogUtil.debug(TAG,"NetUtil [excuteHttpReq] 重新设置读写超时时间, url=" + reqUrl);
                        readTimeout = Integer.parseInt(pHeaders.get(READ_TIMEOUT_TIME));
                    } catch (Exception e) {
                        LogUtil.error(TAG,"NetUtil [excuteHttpReq] Exception3=" + e.toString() + ", url=" + reqUrl);
                        e.printStackTrace();
                        readTimeout = 5000;
                    }
                }
            }
            LogUtil.debug(TAG, "NetUtil [excuteHttpReq] 链接超时=" + 
                    connectTimeout + ", 读写超时=" + readTimeout
                + ", url=" + reqUrl);
            // Redirects are not followed, so a 301/302 shows up as its own code. It then counts as
            // unsuccessful and ends as status 1.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            // An explicit empty Accept-Encoding replaces the connection's default value, so the
            // server is not asked to compress the body and the handler reads it as sent.
            conn.setRequestProperty("Accept-Encoding", "");

            /**
             * 请求的方法是POST的时候，写入参数
             */
            try {
                // For POST, output must be enabled before getOutputStream. The parameters are
                // written as UTF-8 and both writer and stream are closed before connect. Any
                // failure here is only logged, and the request still proceeds to connect below.
                if ("POST".equalsIgnoreCase(method)) {
                    LogUtil.debug(TAG, "patch post");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(pRequestParams.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                } else {
                    // Every method name other than POST, including null, is sent as GET.
                    conn.setRequestMethod("GET");
                }
            } catch (Exception e) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  Exception6=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            }

            // A Range header is added only when pHeaders contains the key "START"; an "END"
            // without "START" is ignored.
            boolean hasRange = false;
            if ((null != pHeaders && pHeaders.containsKey("START"))) {
                hasRange = true;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  新的头部位置=" + (null != pHeaders && pHeaders.containsKey("START")) + ", url=" + reqUrl);
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  hasRange=" + hasRange + ", url=" + reqUrl);
            if (hasRange) {
                String start = pHeaders.get("START");
                String end = pHeaders.get("END");
                StringBuilder sb = new StringBuilder();
                sb.append("bytes=");
                // START=100 with END=199 gives "bytes=100-199". START=100 alone gives the open
                // range "bytes=100-". A "START" key mapped to null gives "bytes=0-".
                sb.append(start != null ? start : 0);
                sb.append("-");
                if (end != null) {
                    sb.append(end);
                }
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  最后新的头部位置=" + start + ", 新的尾部位置=" + end + ", Range=" + sb.toString() + ", url=" + reqUrl);
                conn.setRequestProperty("Range", sb.toString());
            }
            boolean hasHost = false;
            // On this plain-HTTP path the Host override applies only when StrUtil.isIpAddrDomain
            // accepts the request URL. Otherwise the connection keeps the host taken from the URL.
            if (null != pHeaders && pHeaders.containsKey("Host") && StrUtil.isIpAddrDomain(reqUrl)) {
                hasHost = true;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  hasHost=" + hasHost + ", url=" + reqUrl);
            if (hasHost) {
                String host = pHeaders.get("Host");
                // Sets a JVM-wide system property before overriding Host, because the JDK's HTTP
                // client restricts setting that header unless the property is true. The setting
                // persists for every later connection in the process.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  设置host=" + host + ", url=" + reqUrl);
                conn.setRequestProperty("Host", host);
            }
            
            LogUtil.debug(TAG, "StrUtil.isIpAddrDomain(reqUrl) =" + StrUtil.isIpAddrDomain(reqUrl));
            
            int responseCode;
            try {
                LogUtil.debug(TAG, "reqUrl=" + reqUrl);
                if(null != pHeaders){
                    LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  最终host="
                            + pHeaders.get("Host") + ", url=" + reqUrl);
                    LogUtil.debug(TAG, "host=" + pHeaders.get("Host"));
                }
                // Connect failures become synthetic status codes instead of exceptions.
                // UnknownHostException maps to 503, any other IOException to 408 and anything else
                // to 400. The rest of the method therefore always has a code to work with.
                conn.connect();
                responseCode = conn.getResponseCode();
            } catch (UnknownHostException e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpReq]  UnknownHostException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
            } catch (IOException e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpReq]  IOException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
            }
            // The 0 test never matches the synthetic codes above. For any other non-200/206 code
            // the error body is read and stored under ERROR_MESSAGE in the shared ReportInfo
            // extras, replacing the value from any earlier failed request.
            if(responseCode != 0
                    && HttpURLConnection.HTTP_OK != responseCode
                    && HttpURLConnection.HTTP_PARTIAL != responseCode){
            	LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  不成功 responseCode= " + responseCode + ", url=" + reqUrl);
            	String errorMessage = readStream(conn.getErrorStream());
            	ReportInfo.getInstance().extraInfo.put(ReportKeys.ERROR_MESSAGE, errorMessage);
            }
            
            // processHeader runs for every outcome, so the handler also sees failure codes,
            // including the synthetic 503/408/400, together with whatever header fields the
            // connection holds.
            if (pHandler != null) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  processHeader 前, url=" + reqUrl);
                pHandler.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  processHeader 后, url=" + reqUrl);
            }
            
            InputStream is = null;
            // getInputStream throws for error responses and failed connections. In that case the
            // connection is dropped and 1 is returned without calling processContent.
            try {
                is = conn.getInputStream();
            } catch (Exception e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpReq]  Exception4=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                conn.disconnect();
                return 1;
            }
            
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  responseCode=" + responseCode + ", hasRange=" + hasRange + ", url=" + reqUrl);
            boolean suc = false;
            // Only 200 and 206 count as success here, whether or not a Range was requested, unlike
            // simpleHttpRequest.
            if (HttpURLConnection.HTTP_OK == responseCode || HttpURLConnection.HTTP_PARTIAL == responseCode) {
                suc = true;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  suc=" + suc + ", url=" + reqUrl);
            // Stays 0 when the response succeeded and no handler was given, since the content step
            // below is then skipped.
            Object result = 0;
            if (suc && pHandler != null) {
                try {
                    LogUtil.debug(TAG,"NetUtil [excuteHttpReq] processContent 之前, url=" + reqUrl);
                    // processContent must return a Boolean on this path; false makes the final
                    // status 1, true leaves it 0.
                    suc = (Boolean) pHandler.processContent(is);
                    LogUtil.debug(TAG,"NetUtil [excuteHttpReq] processContent 之后, url=" + reqUrl);
                    LogUtil.debug(TAG,"NetUtil [excuteHttpReq] processContent suc=" + suc + ", url=" + reqUrl);
                    LogUtil.debug(TAG, "NetUtil [excuteHttpReq] processContent result=" + suc + ", url=" + url.toString());
                } catch (SocketException e) {
                    LogUtil.error(TAG,"NetUtil [excuteHttpReq] SocketException=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    // When processContent throws, suc keeps its earlier true value, so the 13, 4
                    // or 11 chosen in these handlers survives to the return instead of being
                    // replaced by 1.
                    result = 13;
                } catch (FileNotFoundException e) {
                    LogUtil.error(TAG,"NetUtil [excuteHttpReq] FileNotFoundException=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    result = 4;
                } catch (Exception e) {
                    LogUtil.error(TAG,"NetUtil [excuteHttpReq] Exception5=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    result = 11;
                }
            }
            
            // Covers both a non-200/206 response whose body stream opened, such as a 3xx, and a
            // handler that returned false.
            if (!suc) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq] 最后设置状态值, url=" + reqUrl);
                result = 1;
            }
            
            try {
                // The body stream is closed here, not inside the handler, so processContent should
                // not rely on reading it after it returns.
                is.close();
            } catch (IOException e) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpReq]  IOException2=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            }
            
            conn.disconnect();
            LogUtil.debug(TAG,"NetUtil [excuteHttpReq] result =" + result + ", url=" + reqUrl);
            return result;
        }
    }

    /**
     * HTTPS form of httpRequest, with the same parameters, return statuses, timeout, Range,
     * error-report and handler sequence. It differs in three ways. A Host entry in pHeaders is
     * applied without the IP-address check. A SslSocketFactory built around this connection is
     * installed. Hostnames are checked against the Host header instead of the URL host.
     */
    public static Object httpsRequest(String pUrl, Map<String, Object> pParams, String method, Map<String, String> pHeaders,
            ResponseHandler pHandler) {
        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]");
        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] pUrl=" + pUrl);
        StringBuilder pRequestParams = new StringBuilder();
        String reqUrl = pUrl;
        if (pParams != null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] params=" + pParams.toString() + ", url=" + pUrl);
            Iterator<Map.Entry<String, Object>> iterator = pParams.entrySet().iterator();
            Entry<String, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (pRequestParams.length() > 0) {
                    pRequestParams.append("&");
                }
                pRequestParams.append(entry.getKey());
                pRequestParams.append("=");
                pRequestParams.append(entry.getValue());
            }
            if ("GET".equalsIgnoreCase(method)) {
                if (pRequestParams.length() > 0) {
                    reqUrl += ("?" + pRequestParams.toString());
                }
            }
        }
        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] reqUrl=" + reqUrl);
        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] oversea=" + ConfigManager.getInstance().getOversea() + ", url=" + reqUrl);

        // 检查URL地址
        URL url = null;
        try {
            url = new URL(reqUrl);
        } catch (MalformedURLException e) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  MalformedURLException=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            url = null;
        }
        if (url == null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  url is null, url=" + reqUrl);
            // A malformed URL returns 11 before any connection is opened or the handler is called.
            return 11;
        }

        // 建立HttpsURLConnection连接
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  IOException1=" + e.toString() + ", url=" + reqUrl);
            e.printStackTrace();
            conn = null;
        }

        if (conn == null) {
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  conn is null, url=" + reqUrl);
            // Also reached if openConnection throws, since conn is reset to null in that handler.
            return 11;
        } else {
            // Parsed the same way as in httpRequest. A missing or non-integer value keeps 5000 ms.
            int connectTimeout = 5000;
            int readTimeout = 5000;
            if (pHeaders != null) {
                if (pHeaders.containsKey(KEY_CONNECT_TIMEOUT_TIME)) {
                    try {
                        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  重新设置连接超时时间, url=" + reqUrl);
                        connectTimeout = Integer.parseInt(pHeaders.get(KEY_CONNECT_TIMEOUT_TIME));
                    } catch (Exception e) {
                        LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  Exception2=" + e.toString() + ", url=" + reqUrl);
                        e.printStackTrace();
                        connectTimeout = 5000;
                    }
                }
                if (pHeaders.containsKey(READ_TIMEOUT_TIME)) {
                    try {
                        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  重新设置读写超时时间, url=" + reqUrl);
                        readTimeout = Integer.parseInt(pHeaders.get(READ_TIMEOUT_TIME));
                    } catch (Exception e) {
                        LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
                        e.printStackTrace();
                        readTimeout = 5000;
                    }
                }
            }
            LogUtil.debug(TAG, "NetUtil [excuteHttpsReq]  链接超时=" + 
                    connectTimeout + ", 读写超时=" + readTimeout
                + ", url=" + reqUrl);
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestProperty("Accept-Encoding", "");

            /**
             * 请求的方法是POST的时候，写入参数
             */
            try {
                // The POST body is written before the socket factory and hostname verifier are set
                // further down. Any exception here is only logged, and the request continues.
                if ("POST".equalsIgnoreCase(method)) {
                    LogUtil.debug(TAG, "patch post");
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(pRequestParams.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                } else {
                    conn.setRequestMethod("GET");
                }
            } catch (Exception e) {
            	LogUtil.error(TAG,"NetUtil [excuteHttpsReq] Exception6=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            }

            /**
             * 请求头中有START字段时设置Range
             */
            boolean hasRange = false;
            if ((null != pHeaders && pHeaders.containsKey("START"))) {
                hasRange = true;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   新的头部位置=" + (null != pHeaders && pHeaders.containsKey("START"))
                    + ", url=" + reqUrl);
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   hasRange=" + hasRange + ", url=" + reqUrl);
            // Builds the same "bytes=start-end" value as httpRequest; START=0 with no END gives
            // "bytes=0-".
            if (hasRange) {
                String start = pHeaders.get("START");
                String end = pHeaders.get("END");
                StringBuilder sb = new StringBuilder();
                sb.append("bytes=");
                sb.append(start != null ? start : 0);
                sb.append("-");
                if (end != null) {
                    sb.append(end);
                }
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  最后新的头部位置=" + start + ", 新的尾部位置=" + end + ", Range=" + sb.toString()
                        + ", url=" + reqUrl);
                conn.setRequestProperty("Range", sb.toString());
            }
            boolean hasHost = false;
            String host = null;
            // Unlike httpRequest, any "Host" entry is applied, also to URLs whose host is a domain
            // name. host is kept for the log lines and the verifier.
            if (null != pHeaders && pHeaders.containsKey("Host")) {
                host = pHeaders.get("Host");
                hasHost = true;
            } else {
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   pHeaders is null");
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   hasHost=" + hasHost + ", url=" + reqUrl + ", host=" + host);
            if (hasHost) {
                host = pHeaders.get("Host");
                // Process-wide property, needed before the JDK client accepts a custom Host
                // header; it stays set after this call returns.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] 设置host=" + host + ", url=" + reqUrl);
                conn.setRequestProperty("Host", host);
            }
            
            LogUtil.debug(TAG, "StrUtil.isIpAddrDomain(reqUrl) =" + StrUtil.isIpAddrDomain(reqUrl));
            
            // Must be set before connect() so the handshake uses this factory. It receives the
            // connection itself; what it does with it lies in that class.
            conn.setSSLSocketFactory(new SslSocketFactory(conn));
            // Final copy so the anonymous verifier can read the connection's Host request property
            // during the handshake.
            final HttpsURLConnection sslConnection = conn;
            // 以Host请求头（没有时用URL中的主机名）进行主机名验证
            conn.setHostnameVerifier(new HostnameVerifier() {
                
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] HostnameVerifier verify");
                    String host = null;
                    try {
                        host = sslConnection.getRequestProperty("Host");
                        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] host1=" + host + ", session=" + session.getPeerHost() + ", hostname=" + hostname);
                        // An empty or missing Host property falls back to the host part of the
                        // request URL.
                        if (TextUtils.isEmpty(host)) {
                            host = sslConnection.getURL().getHost();
                            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] host2=" + host);
                        }
                    } catch (Exception e) {
                        LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] HostnameVerifier verify Exception=" + e.toString());
                        e.printStackTrace();
                    }
                    // The final decision is delegated to the platform default verifier; this
                    // method adds no rules of its own beyond choosing the name.
                    boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] verify result=" + result + ", host=" + host);
                    return result;
                    
                }
            });
            int responseCode;
            try {
                LogUtil.debug(TAG, "reqUrl=" + reqUrl);
                if(null != pHeaders){
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] 最终host="
                            + pHeaders.get("Host") + ", url=" + reqUrl);
                }
                // Same mapping as the plain path: an unknown host becomes 503, another IOException
                // 408 (handshake and verification failures included), and anything else 400.
                conn.connect();
                responseCode = conn.getResponseCode();
            } catch (UnknownHostException e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpsReq] UnknownHostException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpsURLConnection.HTTP_UNAVAILABLE;
            } catch (IOException e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  IOException=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
            } catch (Exception e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  Exception3=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                responseCode = HttpsURLConnection.HTTP_BAD_REQUEST;
            }
            
            // Error bodies of real non-200/206 responses are copied into the shared ReportInfo
            // extras, overwriting any earlier ERROR_MESSAGE.
            if(responseCode != 0 
                    && HttpsURLConnection.HTTP_OK != responseCode 
                    && HttpsURLConnection.HTTP_PARTIAL != responseCode){
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   不成功 responseCode= " + responseCode
                        + ", url=" + reqUrl + ", host=" + host);
                String errorMessage = readStream(conn.getErrorStream());
                ReportInfo.getInstance().extraInfo.put(ReportKeys.ERROR_MESSAGE, errorMessage);
            }
            
            // The handler sees headers and the code, synthetic or real, before any body is read.
            if (pHandler != null) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   processHeader 前, url=" + reqUrl);
                pHandler.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   processHeader 后, url=" + reqUrl);
            }
            
            InputStream is = null;
            // Error responses and failed connections make getInputStream throw, which ends the
            // call with 1 after disconnecting.
            try {
                is = conn.getInputStream();
            } catch (Exception e) {
                LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  Exception4=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
                conn.disconnect();
                return 1;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   responseCode=" + responseCode + ", hasRange=" + hasRange
                    + ", url=" + reqUrl + ", host=" + host);
            boolean suc = false;
            // Success is 200 or 206 regardless of whether a Range was sent.
            if (HttpsURLConnection.HTTP_OK == responseCode || HttpsURLConnection.HTTP_PARTIAL == responseCode) {
                suc = true;
            }
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]   suc=" + suc + ", url=" + reqUrl);
            Object result = 0;
            if (suc && pHandler != null) {
                try {
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  processContent 之前, url=" + reqUrl);
                    // The handler's result is cast to Boolean; true keeps status 0, false turns it
                    // into 1 below.
                    suc = (Boolean) pHandler.processContent(is);
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  processContent 之后, url=" + reqUrl);
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  processContent suc=" + suc + ", url=" + reqUrl);
                } catch (SocketException e) {
                    LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  SocketException=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    // suc stays true after a throw, so these codes (13, 4, 11) are the ones
                    // returned.
                    result = 13;
                } catch (FileNotFoundException e) {
                    LogUtil.error(TAG,"NetUtil [excuteHttpsReq]  FileNotFoundException=" + e.toString()
                            + ", url=" + reqUrl);
                    e.printStackTrace();
                    result = 4;
                } catch (Exception e) {
                    LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] Exception5=" + e.toString() + ", url=" + reqUrl);
                    e.printStackTrace();
                    result = 11;
                }
            }

            // A non-success code whose body stream still opened, or a false from the handler, ends
            // as 1.
            if (!suc) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  最后设置状态值, url=" + reqUrl);
                result = 1;
            }

            try {
                // Closing the stream and then disconnecting releases the connection on every path
                // that reached this point.
                is.close();
            } catch (IOException e) {
                LogUtil.debug(TAG,"NetUtil [excuteHttpsReq] IOException2=" + e.toString() + ", url=" + reqUrl);
                e.printStackTrace();
            }

            conn.disconnect();
            LogUtil.debug(TAG,"NetUtil [excuteHttpsReq]  result =" + result + ", url=" + reqUrl + ", host=" + host);
            return result;
        }
    }

    /**
     * A simpler variant that declares IOException: a malformed URL, openConnection, or a failed
     * POST write propagates to the caller. It follows 301/302 by calling itself with the Location
     * URL. It returns processContent's result on success, or null when the response is not
     * accepted, no handler is given, or anything in the request phase throws.
     */
    public static Object simpleHttpRequest(String pUrl, Map<String, Object> pParams,
            String method, Map<String, String> pHeaders, ResponseHandler pHandler) throws IOException {
        
        LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq]");
        StringBuilder pRequestParams = new StringBuilder();
        String reqUrl = pUrl;
        if (pParams != null) {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] params=" + pParams.toString());
            
            Iterator<Map.Entry<String, Object>> iterator = pParams.entrySet().iterator();
            Entry<String, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                if (pRequestParams.length() > 0) {
                    pRequestParams.append("&");
                }
                pRequestParams.append(entry.getKey());
                pRequestParams.append("=");
                pRequestParams.append(entry.getValue());
            }
            if ("GET".equalsIgnoreCase(method)) {
                if (pRequestParams.length() > 0) {
                    reqUrl += ("?" + pRequestParams.toString());
                }
            }
        }
        // These steps are outside the try below, so their exceptions reach the caller instead of
        // producing null.
        URL url = new URL(reqUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        // Timeouts are fixed at 5000 ms here; the timeout keys in pHeaders are not read by this
        // method.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestProperty("Accept-Encoding", "");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        // An IOException from getOutputStream or the write is thrown out of the method, not logged
        // and swallowed as in the other two paths.
        if ("POST".equalsIgnoreCase(method)) {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] method post");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(pRequestParams.toString());
            writer.flush();
            writer.close();
            os.close();
        } else {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] method get");
            conn.setRequestMethod("GET");
        }
        boolean hasRange = false;
        if ((null != pHeaders && pHeaders.containsKey("START"))) {
            hasRange = true;
        }
        // Same Range rule: only a "START" key triggers it, and a null START is sent as 0.
        if (hasRange) {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] hasRange");
            String start = pHeaders.get("START");
            String end = pHeaders.get("END");
            StringBuilder sb = new StringBuilder();
            sb.append("bytes=");
            sb.append(start != null ? start : 0);
            sb.append("-");
            if (end != null) {
                sb.append(end);
            }
            conn.setRequestProperty("Range", sb.toString());
        }
        boolean hasHost = false;
        // Host is overridden only when pHeaders has it and StrUtil.isIpAddrDomain accepts the
        // request URL.
        if (null != pHeaders && pHeaders.containsKey("Host") && StrUtil.isIpAddrDomain(reqUrl)) {
            hasHost = true;
        }
        if (hasHost) {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] hasHost");
            String host = pHeaders.get("Host");
            String oversea = ConfigManager.getInstance().getOversea();
            // When the config's oversea value is "2", a Host containing one of the two listed
            // domains has that text replaced by "overseas.example". For example "a.vendor.example"
            // becomes "a.overseas.example". replaceAll treats the first argument as a regular
            // expression.
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(oversea) 
                    && "2".equals(oversea)) {
                if (host.contains("vendor.example")) {
                    host = host.replaceAll("vendor.example", "overseas.example");
                } else if (host.contains("portal.example")) {
                    host = host.replaceAll("portal.example", "overseas.example");
                }
            }
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            conn.setRequestProperty("Host", host);
        }
        
        try {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] url=" + reqUrl);
            if(null != pHeaders){
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] host=" + pHeaders.get("Host"));
            }
            int responseCode;
            try {
                // Any failure in connect or getResponseCode, of any type, is turned into 504 so
                // the flow below continues.
                conn.connect();
                responseCode = conn.getResponseCode();
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] responseCode=" + responseCode + ", url=" + reqUrl);
            } catch (Exception e) {
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] Exception1=" + e.toString());
                e.printStackTrace();
                responseCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
            }
            
            // 重定向
            if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode || HttpURLConnection.HTTP_MOVED_PERM == responseCode) {
                // Only 301 and 302 are followed, with the same parameters, method and headers, by
                // a recursive call. There is no hop limit, so a redirect loop keeps recursing. A
                // missing Location makes the nested call throw, and the catch below turns that
                // into null.
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] handle 302");
                String location = conn.getHeaderField("Location");
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] pre url=" + reqUrl + ", new url=" + location);
                conn.disconnect();
                return simpleHttpRequest(location, pParams, method, pHeaders, pHandler);
            }

            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] reqUrl=" + reqUrl + ", responseCode=" + responseCode);
            // processHeader sees every final code, including the synthetic 504.
            if (pHandler != null) {
                LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] processHeader");
                pHandler.processHeader(conn.getHeaderFields(), responseCode, reqUrl);
            }
            
            // 200还是206。如果是206那么不能用整个文件
            boolean suc = false;
            // Success requires the status to match the request. 200 counts only without a Range,
            // and 206 only with one. So a ranged request answered with the whole file (200) is
            // rejected, as is an unexpected 206 for a full request.
            if ((HttpURLConnection.HTTP_OK == responseCode && !hasRange)
                    || (HttpURLConnection.HTTP_PARTIAL == responseCode && hasRange)) {
                suc = true;
            }

            // Stays null for rejected responses, a missing handler, or a processContent that
            // throws.
            Object result = null;
            if (suc && pHandler != null) {
                InputStream is = null;
                try {
                    is = conn.getInputStream();
                    // Whatever the handler returns is passed back unchanged; no Boolean is
                    // expected here.
                    result = pHandler.processContent(is);
                    LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] processContent result=" + result);
                } catch (SocketException e) {
                    LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] SocketException=" + e.toString());
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] FileNotFoundException=" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] Exception2=" + e.toString());
                    e.printStackTrace();
                }
                // The stream is closed only when it opened; an IOException from close goes to the
                // outer catch, which returns null.
                if (is != null) {
                    is.close();
                }
            }
            conn.disconnect();
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] final result=" + result);
            return result;
        } catch (Exception e) {
            LogUtil.debug(TAG,"NetUtil [excuteSimpleHttpReq] Exception3=" + e.toString());
            e.printStackTrace();
            return null;
        }
    }
}
