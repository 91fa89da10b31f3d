/*
 * Collects one process-wide set of request and DNS report fields in a lazily created singleton and
 * turns them into JSON text for upload. Callers get the object with getInstance, write the public
 * fields and maps directly, then call toJson for the short report or toString for the full one,
 * which adds aggregates built from the maps. Both serializers use the same serverIp, checkResult
 * and code-sentinel rules. A JSONException stops either one midway and it returns the keys written
 * so far. reset only drops the static reference, so the next getInstance starts from default
 * fields while holders of the old object keep its data.
 */
package com.netease.report;

import android.text.TextUtils;

import com.netease.sdk.config.ConfigManager;
import com.netease.sdk.log.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfo {

    /**
     * Holds the shared object: getInstance fills it on first use and reset clears it, so the
     * following getInstance builds a new one with every field at its default.
     */
    private static volatile ReportInfo instance;
    /**
     * org.json removes a key when put is given a null value, so any string field left null is
     * absent from both reports rather than written as null.
     */
    public String appName = null;
    public String appVersion = null;
    public String channel = null;
    public String deviceId = null;
    public String networkType = null;
    public String osVersion = null;
    public String sdkVersion = null;
    public String serverIp = null;
    public String requestUrl = null;
    public String host = null;
    public String path = null;
    public int pid;
    public String carrier = null;
    public String country = null;
    public String region = null;
    public String checkResult = null;
    /**
     * -1 marks "unset": both serializers leave out RET_CODE and DNS_CODE while they hold -1,
     * whereas statusCode, also -1 by default, is always written.
     */
    public int retCode = -1;
    public int dnsCode = -1;
    public int retryCount = 0;
    public String sessionId = null;
    /**
     * Read only by toJson; toString takes its timestamp from ConfigManager instead.
     */
    public long timestamp = 0;
    public int uploadCount = 0;
    public volatile ConcurrentHashMap<String, Long> dnsCosts = new ConcurrentHashMap<String, Long>();
    public int retryTimes = 0;
    public volatile ConcurrentHashMap<String, Long> connectCosts = new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> svrIps = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> httpdnsIps = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ArrayList<String> ipList = new ArrayList<String>();
    public int ipCount = 0;
    public volatile ArrayList<String> failList = new ArrayList<String>();
    public volatile ConcurrentHashMap<String, Integer> retCodeCounts = new ConcurrentHashMap<String, Integer>();
    /**
     * toString splits these keys on "!" as code!name and skips any key with no "!".
     */
    public volatile ConcurrentHashMap<String, ArrayList<String>> retcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, Integer> errcodeCounts = new ConcurrentHashMap<String, Integer>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> errcodeFiles = new ConcurrentHashMap<String, ArrayList<String>>();
    public int slowCount = 0;
    public volatile ConcurrentHashMap<String, ArrayList<String>> slowIps = new ConcurrentHashMap<String, ArrayList<String>>();
    public volatile ConcurrentHashMap<String, ArrayList<String>> errorIps = new ConcurrentHashMap<String, ArrayList<String>>();
    /**
     * toString splits these keys on "!" and ignores any key with fewer than three parts: part 1 is
     * the location and the optional part 3 is the type; timeCounts keys use the same part 1 for
     * counts.
     */
    public volatile ConcurrentHashMap<String, Long> dnsTimes = new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, Long> timeCounts = new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, Double> costRatio = new ConcurrentHashMap<String, Double>();
    public volatile ConcurrentHashMap<String, Long> costCounts = new ConcurrentHashMap<String, Long>();
    public volatile ConcurrentHashMap<String, Integer> countMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Written by toString as a side effect, so it holds the rate from the last full report; it
     * keeps its old value while the total count is missing or zero.
     */
    public int successRate = 0;
    public int statusCode = -1;
    public volatile ConcurrentHashMap<String, String> extraInfo = new ConcurrentHashMap<String, String>();
    /**
     * Tags default to "" rather than null so both reports always carry all eight tag keys.
     */
    public String extraTag1 = "";
    public String extraTag2 = "";
    public String extraTag3 = "";
    public String extraTag4 = "";
    public String extraTag5 = "";
    public String extraTag6 = "";
    public String extraTag7 = "";
    public String extraTag8 = "";

    private ReportInfo() {
    }

    /**
     * Synchronized, so concurrent first calls still create just one object.
     */
    public static synchronized ReportInfo getInstance() {
        if (instance == null) {
            instance = new ReportInfo();
        }
        return instance;
    }

    /**
     * Builds the short report with no map data: unlike toString it writes the stored timestamp
     * field and leaves out retryCount, retryTimes and every map-derived section.
     */
    public String toJson() {
        JSONObject report = new JSONObject();
        try {
            report.put(ReportKeys.APP_NAME, appName);
            report.put(ReportKeys.APP_VERSION, appVersion);
            report.put(ReportKeys.CHANNEL, channel);
            report.put(ReportKeys.DEVICE_ID, deviceId);
            report.put(ReportKeys.NETWORK_TYPE, networkType);
            report.put(ReportKeys.OS_VERSION, osVersion);
            report.put(ReportKeys.SDK_VERSION, sdkVersion);

            if (serverIp != null && serverIp.contains("+") && serverIp.contains(":")) {
                String[] ips = serverIp.split("\\+|\\:");
                if (ips != null && ips.length > 2) {
                    int weight = 100;
                    try {
                        weight = Integer.parseInt(ips[1]);
                    } catch (final Exception ex) {
                        weight = 100;
                    }
                    report.put(ReportKeys.SERVER_IP, "+" + weight);
                } else {
                    report.put(ReportKeys.SERVER_IP, serverIp);
                }
            } else {
                report.put(ReportKeys.SERVER_IP, serverIp);
            }
            // 去掉url中所有的 \ 字符
            report.put(ReportKeys.REQUEST_URL, (requestUrl != null ? requestUrl.replaceAll("\\\\", "") : requestUrl));
            report.put(ReportKeys.HOST, host);
            report.put(ReportKeys.PATH, path);
            report.put(ReportKeys.PID, pid);
            report.put(ReportKeys.CARRIER, carrier);
            report.put(ReportKeys.COUNTRY, country);
            report.put(ReportKeys.REGION, region);
            // Any value other than exactly "correct", including null or empty, reports 0.
            if (!TextUtils.isEmpty(checkResult) && "correct".equals(checkResult)) {
                report.put(ReportKeys.CHECK_RESULT, 1);
            } else {
                report.put(ReportKeys.CHECK_RESULT, 0);
            }

            if (-1 != retCode) {
                report.put(ReportKeys.RET_CODE, retCode);
            }
            if (-1 != dnsCode) {
                report.put(ReportKeys.DNS_CODE, dnsCode);
            }
            report.put(ReportKeys.SESSION_ID, sessionId);
            report.put(ReportKeys.TIMESTAMP, timestamp);
            report.put(ReportKeys.STATUS_CODE, statusCode);
            report.put(ReportKeys.UPLOAD_COUNT, uploadCount);

            report.put(ReportKeys.EXTRA_TAG_1, extraTag1);
            report.put(ReportKeys.EXTRA_TAG_2, extraTag2);
            report.put(ReportKeys.EXTRA_TAG_3, extraTag3);
            report.put(ReportKeys.EXTRA_TAG_4, extraTag4);
            report.put(ReportKeys.EXTRA_TAG_5, extraTag5);
            report.put(ReportKeys.EXTRA_TAG_6, extraTag6);
            report.put(ReportKeys.EXTRA_TAG_7, extraTag7);
            report.put(ReportKeys.EXTRA_TAG_8, extraTag8);
        } catch (final JSONException e) {
            // The error is only logged: the method still returns whatever keys were added before
            // the failure.
            LogUtil.d("ReportInfo", "日志上传模块---上传日志，异常=" + e);
            e.printStackTrace();
        }
        // 将报文中转义的 \/ 还原为 /
        return report.toString().replace("\\/", "/");
    }

    /**
     * Clears the static reference rather than this object's fields, so objects already held
     * elsewhere keep their data and a later getInstance builds a fresh one. It runs without the
     * lock that getInstance takes.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Builds the full report: the same base fields as toJson, with requestUrl written raw, plus
     * retry counts, renamed cost maps, IP lists, code counts and file lists, summed DNS durations,
     * per-key averages, counters and extra info. The averaging sections read durationInfo and
     * timeCountInfo built earlier, so their order matters.
     */
    @Override
    public String toString() {
        JSONObject report = new JSONObject();
        try {
            report.put(ReportKeys.APP_NAME, appName);
            report.put(ReportKeys.APP_VERSION, appVersion);
            report.put(ReportKeys.CHANNEL, channel);
            report.put(ReportKeys.DEVICE_ID, deviceId);
            report.put(ReportKeys.NETWORK_TYPE, networkType);
            report.put(ReportKeys.OS_VERSION, osVersion);
            report.put(ReportKeys.SDK_VERSION, sdkVersion);

            if (serverIp != null && serverIp.contains("+") && serverIp.contains(":")) {
                String[] ips = serverIp.split("\\+|\\:");
                if (ips != null && ips.length > 2) {
                    int weight = 100;
                    try {
                        weight = Integer.parseInt(ips[1]);
                    } catch (final Exception ex) {
                        weight = 100;
                    }
                    report.put(ReportKeys.SERVER_IP, "+" + weight);
                } else {
                    report.put(ReportKeys.SERVER_IP, serverIp);
                }
            } else {
                report.put(ReportKeys.SERVER_IP, serverIp);
            }
            report.put(ReportKeys.REQUEST_URL, requestUrl);
            report.put(ReportKeys.HOST, host);
            report.put(ReportKeys.PATH, path);
            report.put(ReportKeys.PID, pid);
            report.put(ReportKeys.CARRIER, carrier);
            report.put(ReportKeys.COUNTRY, country);
            report.put(ReportKeys.REGION, region);
            if (!TextUtils.isEmpty(checkResult) && "correct".equals(checkResult)) {
                report.put(ReportKeys.CHECK_RESULT, 1);
            } else {
                report.put(ReportKeys.CHECK_RESULT, 0);
            }

            if (-1 != retCode) {
                report.put(ReportKeys.RET_CODE, retCode);
            }
            if (-1 != dnsCode) {
                report.put(ReportKeys.DNS_CODE, dnsCode);
            }
            report.put(ReportKeys.RETRY_COUNT, retryCount);
            report.put(ReportKeys.SESSION_ID, sessionId);
            // Timestamp comes from ConfigManager here, not from the timestamp field that toJson
            // writes.
            report.put(ReportKeys.TIMESTAMP, ConfigManager.getInstance().getTimestamp());
            report.put(ReportKeys.STATUS_CODE, statusCode);
            report.put(ReportKeys.UPLOAD_COUNT, uploadCount);
            
            // 以下各段共用的上报键名，拆分失败时沿用上一次的值（dns耗时详情的类型拆分失败时用类型本身）
            String keyName = null;

            //将dnsCosts中的IP地址上传时，去掉IP地址中的“.”
            JSONObject dnsCost = new JSONObject();
            // A key with "." is split on "." and "-". With a "-" it needs three parts and becomes
            // part1_part2; without one it needs two parts and becomes part1. Example: "a.b-c"
            // gives "b_c" and "a.b" gives "b". Keys without "." are written unchanged.
            for(String  ip:dnsCosts.keySet()){
            	if(ip.contains(".")){
            		String[] dnsSet=ip.split("\\.|\\-");
            		if(ip.contains("-")){
            			if(dnsSet != null && dnsSet.length >2){
                			keyName=dnsSet[1] + "_" +dnsSet[2];
                		}
            		}else{
            			if(dnsSet != null && dnsSet.length >1){
                			keyName=dnsSet[1];
                		}
            		}
            		// Keys that rename to the same name overwrite each other, so only the cost put
            		// last survives.
            		dnsCost.put(keyName, dnsCosts.get(ip));
            	}else{
            		dnsCost.put(ip, dnsCosts.get(ip));
            	}
        	}
            report.put(ReportKeys.DNS_COSTS, dnsCost);
            report.put(ReportKeys.RETRY_TIMES, retryTimes);
            
            //将connectCosts中的IP地址上传时，去掉IP地址中的“.”
            JSONObject connectCost = new JSONObject();
            // Same renaming rule as the dnsCosts loop, e.g. "a.b-c" becomes "b_c".
            for(String  ip:connectCosts.keySet()){
            	if(ip.contains(".")){
            		String[] connectSet=ip.split("\\.|\\-");
            		if(ip.contains("-")){
            			if(connectSet != null && connectSet.length >2){
                			keyName=connectSet[1]+ "_" + connectSet[2];
                		}
            		}else{
            			if(connectSet != null && connectSet.length >1){
                			keyName=connectSet[1];
                		}
            		}
            		connectCost.put(keyName, connectCosts.get(ip));
            	}else{
            		connectCost.put(ip, connectCosts.get(ip));
            	}
        	}
            report.put(ReportKeys.CONNECT_COSTS, connectCost);
            
            //将svrIps中的IP地址上传时，去掉IP地址中的“.”
            for (final String key : svrIps.keySet()) {
                // Each entry becomes its own top-level key. The key is split on "." and "-": with
                // a "-" it needs four parts and becomes part2_part3_svrips, otherwise three parts
                // give part2_svrips. Example: "a.b.c" gives "c_svrips". Unlike the cost loops, a
                // key too short to rename falls back to itself, not to keyName.
                final ArrayList<String> svrIpList = svrIps.get(key);
                final JSONArray array = new JSONArray();
                for (final String ip : svrIpList) {
                    array.put(ip);
                }
                String svrip = key;
                String[] ipSet=key.split("\\.|\\-");
                if(key.contains("-")){
                	if(ipSet != null && ipSet.length >3){
                		svrip=ipSet[2]+ "_" + ipSet[3]+"_svrips";
                	}
                }else{
                	if(ipSet != null && ipSet.length >2){
                		svrip=ipSet[2]+"_svrips";
                	}
                }
                report.put(svrip, array);
            }

            //将httpdnsIps中的IP地址上传时，去掉IP地址中的“.”
            for (final String key : httpdnsIps.keySet()) {
                // Same shape as svrIps but named httpdns_part2_part3_ips or httpdns_part2_ips,
                // e.g. "a.b.c-d" gives "httpdns_c_d_ips".
                final ArrayList<String> httpdnsIpList = httpdnsIps.get(key);
                final JSONArray array = new JSONArray();
                for (final String ip : httpdnsIpList) {
                    array.put(ip);
                }
                String  httpdnsip = key;
                String[] setIp=key.split("\\.|\\-");
                if(key.contains("-")){
                	if(setIp != null &&setIp.length >3){
                		httpdnsip="httpdns_"+setIp[2]+ "_" +setIp[3]+"_ips";
                	}
                }else{
                	if(setIp != null &&setIp.length >2){
                		httpdnsip="httpdns_"+setIp[2]+"_ips";
                	}
                }
                report.put(httpdnsip, array);
            }

            // Both lists are copied element by element in their stored order.
            final JSONArray array = new JSONArray();
            for (final String ip : ipList) {
                array.put(ip);
            }
            report.put(ReportKeys.IP_LIST, array);
            report.put(ReportKeys.IP_COUNT, ipCount);

            final JSONArray failArray = new JSONArray();
            for (final String ip : failList) {
                failArray.put(ip);
            }
            report.put(ReportKeys.FAIL_LIST, failArray);

            final JSONObject retCodes = new JSONObject();
            for (final String retcode : retCodeCounts.keySet()) {
                retCodes.put(retcode, retCodeCounts.get(retcode));
            }
            report.put(ReportKeys.RET_CODE_COUNTS, retCodes);

            // Each key is split on "!". For example "404!a.b" puts its files under
            // report["retcode_404_files"]["a!b"], with the dots in the name turned into "!". Names
            // sharing a code merge into one object because the existing object is fetched and
            // extended.
            for (final String retcode : retcodeFiles.keySet()) {
                final JSONArray files = new JSONArray();
                for (final String file : retcodeFiles.get(retcode)) {
                    files.put(file);
                }
                final String[] retcodeSet=retcode.split("!");
                String  fileRet =null;
                if (retcodeSet != null && retcodeSet.length > 1) {
                    keyName="retcode_"+retcodeSet[0] + "_files";
                    fileRet=retcodeSet[1].replaceAll("\\.", "\\!");
                    final JSONObject fileJB=report.has(keyName)?report.optJSONObject(keyName):new JSONObject();
                    fileJB.put(fileRet, files);
                    report.put(keyName,fileJB);
                }
            }

            final JSONObject errCodes = new JSONObject();
            for (final String errcode : errcodeCounts.keySet()) {
                errCodes.put(errcode, errcodeCounts.get(errcode));
            }
            report.put(ReportKeys.ERRCODE_COUNTS, errCodes);

            // Has its own catch, so an exception here only ends this section and the report goes
            // on. Each file list passes through a HashSet, which drops duplicates and the list's
            // order.
            try {
                for (final String errcode : errcodeFiles.keySet()) {
                    final ArrayList<String> filesList = new ArrayList<String>(new HashSet<String>(errcodeFiles.get(errcode)));
                    final JSONArray files = new JSONArray();
                    for (final String file : filesList) {
                        files.put(file);
                    }
                    report.put("errcode_" + errcode + "_files", files);
                }
            } catch (final Exception e) {
                LogUtil.d("ReportInfo", "ReportInfo Exception =" + e);
            }

            report.put(ReportKeys.SLOW_COUNT, slowCount);
            //将slowIps中的IP地址上传时，去掉IP地址中的“.”
            for (final String key : slowIps.keySet()) {
                // Renamed like the cost maps but with a suffix: "a.b-c" gives "b_c_slow_ips" and
                // "a.b" gives "b_slow_ips". A key too short to rename reuses keyName rather than
                // itself.
                final ArrayList<String> slowIpList = slowIps.get(key);
                final JSONArray ips = new JSONArray();
                for (final String ip : slowIpList) {
                    ips.put(ip);
                }
                String[] slowSet=key.split("\\.|\\-");
                if(key.contains("-")){
                	if(slowSet != null && slowSet.length >2){
                		keyName=slowSet[1]+ "_" + slowSet[2]+"_slow_ips";
                	}
                }else{
                	if(slowSet != null && slowSet.length >1){
                		keyName=slowSet[1]+"_slow_ips";
                	}
                }
                report.put(keyName, ips);
            }

            //将errorIps中的IP地址上传时，去掉IP地址中的“.”
            for (final String key : errorIps.keySet()) {
                // Same renaming as slowIps, with the _error_ips suffix.
                final ArrayList<String> errorIpList = errorIps.get(key);
                final JSONArray ips = new JSONArray();
                for (final String ip : errorIpList) {
                    ips.put(ip);
                }
                String[] errorSet=key.split("\\.|\\-");
                if(key.contains("-")){
                	if(errorSet != null && errorSet.length >2){
                		keyName=errorSet[1]+ "_" + errorSet[2]+"_error_ips";
                	}
                }else{
                	if(errorSet != null && errorSet.length >1){
                		keyName=errorSet[1]+"_error_ips";
                	}
                }
                report.put(keyName, ips);
            }

            // Each dnsTimes value whose key has at least three "!" parts is added to up to three
            // sums, all stored as doubles. They are its location (part 1, dots changed to "!"),
            // its type (part 3, or "unknow" when absent, renamed like the cost keys) and
            // "overall". Example: "x!1.2!y!a.udp" worth 30 adds 30 to "1!2", "udp" and "overall".
            final JSONObject durationInfo = new JSONObject();
            for (final String key : dnsTimes.keySet()) {
                final String[] keySet = key.split("!");
                if (keySet != null && keySet.length > 2) {
                    final String ipLocation = keySet[1].replaceAll("\\.", "\\!");
                    double costSum = 0;
                    if (durationInfo.has(ipLocation)) {
                        costSum = durationInfo.getDouble(ipLocation);
                        //累加同一IP的耗时
                        costSum = costSum + dnsTimes.get(key);
                    } else {
                        costSum = dnsTimes.get(key);
                    }
                    durationInfo.put(ipLocation, costSum);
                    //将dns耗时详情上报时，去掉IP地址中的“.”
                    String typeFinal = (keySet.length > 3) ? keySet[3] : "unknow";
                    String[] typeSet=null;
                    // An empty part 3 gets no type sum, but its value still counts toward overall.
                    if(!TextUtils.isEmpty(typeFinal)){
                    	// Starting from the raw type means a type that cannot be split further,
                    	// such as "unknow", is summed under its own name.
                    	keyName=typeFinal;
                    	typeSet=typeFinal.split("\\.|\\-");
                    	if(typeFinal.contains("-")){
                    		if(typeSet != null && typeSet.length >2){
                    			keyName=typeSet[1]+ "_" +typeSet[2];
                    		}
                    	}else{
                    		if(typeSet != null && typeSet.length >1){
                    			keyName=typeSet[1];
                    		}
                    	}
                    	costSum = (durationInfo.has(keyName) ? durationInfo.getDouble(keyName) + dnsTimes.get(key) : dnsTimes.get(key));
                        durationInfo.put(keyName, costSum);
                    }

                    costSum = (durationInfo.has("overall") ? durationInfo.getDouble("overall") + dnsTimes.get(key) : dnsTimes.get(key));
                    durationInfo.put("overall", costSum);
                }
            }
            report.put(ReportKeys.DURATION_INFO, durationInfo);

            final JSONObject timeCountInfo = new JSONObject();
            // Counts are gathered only when there are durations to divide; otherwise timeCountInfo
            // stays empty.
            if (!dnsTimes.isEmpty()) {
                for (final String key : timeCounts.keySet()) {
                    // Keys with "!" are summed per location just like the durations (part 1, dots
                    // to "!"), so a location's count lines up with its duration sum. Keys without
                    // "!" are stored as single values. Dotted ones are renamed only with four
                    // parts when a "-" is present, or three without, e.g. "a.b.c" gives "b"; a
                    // shorter key reuses keyName.
                    if (key.contains("!")) {
                        final String[] keySet = key.split("!");
                        if (keySet != null && keySet.length > 2) {
                            String ipLocation = keySet[1].replaceAll("\\.", "\\!");
                            long time = 0;
                            if (timeCountInfo.has(ipLocation)) {
                                time = timeCountInfo.getLong(ipLocation);
                            }
                            time += timeCounts.get(key);
                            ipLocation = ipLocation.replaceAll("\\.", "\\!");
                            timeCountInfo.put(ipLocation, time);
                        }
                    } else {
                        if(key.contains(".")){
                    		String[] dnsSet=key.split("\\.|\\-");
                    		if(key.contains("-")){
                    			if(dnsSet != null && dnsSet.length >3){
                        			keyName=dnsSet[1] + "_" +dnsSet[2];
                        		}
                    		}else{
                    			if(dnsSet != null && dnsSet.length >2){
                        			keyName=dnsSet[1];
                        		}
                    		}
                    		timeCountInfo.put(keyName, timeCounts.get(key));
                    	}else{
                    		timeCountInfo.put(key, timeCounts.get(key));
                    	}
                    }
                }
            }
            report.put(ReportKeys.TIME_COUNT_INFO, timeCountInfo);

            // Divides each durationInfo sum by the count under the same key, or by 1 when there is
            // none, and truncates to int; e.g. sum 95.0 with count 3 gives 31. A count of 0
            // divides as double and does not throw: a positive sum casts to Integer.MAX_VALUE and
            // 0/0 casts to 0.
            final JSONObject singleRatio = new JSONObject();
            final Iterator<String> ratioKeys = durationInfo.keys();
            while (ratioKeys.hasNext()) {
                final String key = ratioKeys.next();
                final double sumTime = durationInfo.getDouble(key);
                final long overCount = timeCountInfo.has(key) ? timeCountInfo.getLong(key) : 1;
                final double per = sumTime / overCount;
                singleRatio.put(key, (int) per);
            }
            report.put(ReportKeys.SINGLE_RATIO, singleRatio);

            // Computed exactly as singleRatio, so COST_INFO and SINGLE_RATIO hold the same values.
            final JSONObject costInfo = new JSONObject();
            final Iterator<String> costKeys = durationInfo.keys();
            while (costKeys.hasNext()) {
                final String key = costKeys.next();
                final double sumTime = durationInfo.getDouble(key);
                final long overCount = timeCountInfo.has(key) ? timeCountInfo.getLong(key) : 1;
                final double per = sumTime / overCount;
                costInfo.put(key, (int) per);
            }

            report.put(ReportKeys.COST_INFO, costInfo);

            // Copies every counter, then adds NON_FAILED_COUNT as total minus failed, with a
            // missing entry counted as 0; e.g. total 10 with 3 failed gives 7.
            final JSONObject costCount = new JSONObject();
            for (String key : countMap.keySet()) {
                costCount.put(key, countMap.get(key));
            }
            int total = (countMap.get(ReportKeys.TOTAL_COUNT) != null) ? countMap.get(ReportKeys.TOTAL_COUNT) : 0;
            int failCount = (countMap.get(ReportKeys.FAIL_COUNT) != null) ? countMap.get(ReportKeys.FAIL_COUNT) : 0;

            costCount.put(ReportKeys.NON_FAILED_COUNT, total - failCount);
            report.put(ReportKeys.COST_COUNT, costCount);

            // Integer percentage, truncated: 7 successes of 9 gives 700/9 = 77. With no total, the
            // rate key is left out.
            final int successCount = (countMap.get(ReportKeys.SUCCESS_COUNT) != null) ? countMap.get(ReportKeys.SUCCESS_COUNT) : 0;
            if (total != 0) {
                successRate = successCount * 100 / total;
                report.put(ReportKeys.SUCCESS_RATE, successRate);
            }
            
            // CURRENT_TIME is put first, so an extraInfo entry with the same key replaces it.
            JSONObject extra_info = new JSONObject();
            extra_info.put(ReportKeys.CURRENT_TIME, System.currentTimeMillis());
            for (final String key : extraInfo.keySet()) {
                extra_info.put(key, extraInfo.get(key));

            }

            report.put(ReportKeys.EXTRA_INFO, extra_info);

            //上报 tag 字段
            report.put(ReportKeys.EXTRA_TAG_1, extraTag1);
            report.put(ReportKeys.EXTRA_TAG_2, extraTag2);
            report.put(ReportKeys.EXTRA_TAG_3, extraTag3);
            report.put(ReportKeys.EXTRA_TAG_4, extraTag4);
            report.put(ReportKeys.EXTRA_TAG_5, extraTag5);
            report.put(ReportKeys.EXTRA_TAG_6, extraTag6);
            report.put(ReportKeys.EXTRA_TAG_7, extraTag7);
            report.put(ReportKeys.EXTRA_TAG_8, extraTag8);

        } catch (final JSONException e) {
            LogUtil.d("ReportInfo", "日志上传模块---上传日志，异常=" + e);
            e.printStackTrace();
        }

        // 将报文中转义的 \/ 还原为 /
        return report.toString().replace("\\/", "/");
    }
}
