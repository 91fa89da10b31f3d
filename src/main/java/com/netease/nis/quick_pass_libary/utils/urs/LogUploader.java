/*
 * Builds a three-entry JSON log record from device details, a phone value, a result and extra
 * text, then posts it on a new background thread to ServerUrl.LOG. addEntry wraps each value as a
 * one-key object, and sendLogs wraps the array in a service-call envelope.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.os.Build;

import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    public static void uploadLog(String appId, String phone, long timeSpend, boolean success, int net, int resultCode, String extraInfo) {
        JSONArray jsonArray = new JSONArray();
        Map<String, Object> map;
        try {
            map = new HashMap();
            map.put("model", Build.MODEL);
            map.put("platform", "android");
            map.put("osVersion", Integer.valueOf(Build.VERSION.SDK_INT));
            map.put("appId", appId);
            map.put("time", Long.valueOf(timeSpend));
            map.put("result", Boolean.valueOf(success));
            map.put("resultCode", Integer.valueOf(resultCode));
            map.put("netStatus", Integer.valueOf(net));
            // index_1 holds the fields as key=value pairs joined by semicolons. Their order
            // follows HashMap iteration, not insertion order.
            addEntry(jsonArray, "index_1", CommonUtil.joinMap(";", map));
            addEntry(jsonArray, "index_2", phone);
            addEntry(jsonArray, "index_3", extraInfo);
            // If building the array throws a JSONException, the record is dropped silently and
            // nothing is sent.
            sendLogs(jsonArray);
        } catch (JSONException e) {
        }
    }

    private static void sendLogs(final JSONArray logArray) {
        // Each call starts its own thread, so uploadLog returns at once. Send failures are only
        // debug-logged and never reach the caller.
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("serviceName", "sdk-log-service");
                    jsonData.put("methodName", "directLoginLog");
                    // The array goes in as JSON text inside a string field, so it ends up encoded
                    // twice in the body.
                    jsonData.put("parameters", logArray.toString());
                    Map<String, Object> headers = new HashMap();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    String result = HttpUtil.doPostRequest(ServerUrl.LOG.getUrl(), jsonData.toString(), HttpUtil.DEFAULT_NETWORK, headers);
                    NetworkUtils.debugLog("Up log result:%s", result);
                } catch (Exception e) {
                    NetworkUtils.debugLog("Up log failed:%s", e);
                }
            }
        }).start();
    }

    private static void addEntry(JSONArray json, String key, String value) throws JSONException {
        JSONObject tmp = new JSONObject();
        tmp.put(key, value);
        json.put(tmp);
    }
}
