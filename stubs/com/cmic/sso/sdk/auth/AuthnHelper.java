// Stand-in for China Mobile's sign-in SDK (com.cmic.sso.sdk.auth.AuthnHelper), which is not served.
// A plain stand-in of the sign-in service, with only the members QuickPass calls: getToken asks
// the sign-in server at the address in the setting serverUrl (GET ?appId=..&appKey=..) and hands
// the JSON it answers to the listener, on a background thread. With no address set, or when the
// server cannot be reached or answers no JSON, the listener gets a failure (resultCode, resultDesc).
package com.cmic.sso.sdk.auth;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AuthnHelper {
    /** The sign-in server's address (a setting; tests and examples point it at 127.0.0.1). */
    public static String serverUrl;

    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void getToken(final String appId, final String appKey, final TokenListener listener) {
        final String address = serverUrl;
        new Thread(new Runnable() {
            public void run() {
                JSONObject answer;
                try {
                    if (address == null) {
                        throw new IllegalStateException("no sign-in server set");
                    }
                    answer = new JSONObject(request(address + (address.contains("?") ? "&" : "?")
                            + "appId=" + URLEncoder.encode(appId, "UTF-8")
                            + "&appKey=" + URLEncoder.encode(appKey, "UTF-8")));
                } catch (Exception e) {
                    answer = new JSONObject();
                    try {
                        answer.put("resultCode", -1);
                        answer.put("resultDesc", "sign-in failed: " + e);
                    } catch (Exception ignored) {
                    }
                }
                listener.onGetTokenComplete(answer);
            }
        }).start();
    }

    private static String request(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
