/*
 * Reads device connectivity and telephony state for the request helpers. It classifies the active
 * network, reads the hidden mobile-data flag by reflection, checks the SIM operator code, binds
 * the process to cellular and reads phone identifiers. Small string helpers extract hosts, pack
 * IPv4 addresses into ints for HttpUtil's host routing, and render hex. Logging happens only when
 * QuickPass.debug is set.
 */
package com.netease.nis.quick_pass_libary.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.nis.quick_pass_libary.QuickPass;
import com.netease.nis.quick_pass_libary.utils.urs.CommonUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class NetworkUtils {


    public enum NetworkType {

        /**
         * UNKNOWN and MOBILE_WIFI_ONLY share code 1, so compare the constants, not type, to tell
         * them apart.
         */
        UNKNOWN(1),
        MOBILE_WIFI_ONLY(1),
        MOBILE_DATA_AND_WIFI(2),
        MOBILE_DATA_ONLY(3);


        public int type;

        NetworkType(int type) {
            this.type = type;
        }

    }


    public static NetworkType getNetworkType(Context context) {

        NetworkType currentNetworkType = NetworkType.UNKNOWN;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return currentNetworkType;
        }
        NetworkInfo networkinfo = mConnectivityManager.getActiveNetworkInfo();
        // No connectivity service, no active network, or an unavailable one all give UNKNOWN; so
        // does an active type other than Wi-Fi or mobile.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return currentNetworkType;
        }
        int type = networkinfo.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            // With Wi-Fi active, both links count only if the app holds CHANGE_NETWORK_STATE and
            // the reflective mobile-data check returns true; otherwise the result is Wi-Fi only.
            if (CommonUtil.hasPermissions(context, "android.permission.CHANGE_NETWORK_STATE") && isMobileDataEnabled(mConnectivityManager)) {
                NetworkUtils.debugLog("wifi和数据流量同时开启");
                currentNetworkType = NetworkType.MOBILE_DATA_AND_WIFI;
            } else {
                NetworkUtils.debugLog("仅仅开启wifi");
                currentNetworkType = NetworkType.MOBILE_WIFI_ONLY;

            }

        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            NetworkUtils.debugLog("仅仅开启数据流量");
            currentNetworkType = NetworkType.MOBILE_DATA_ONLY;

        }
        return currentNetworkType;
    }


    public static void showToast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void debugLog(String fmt, Object... vars) {
        if (QuickPass.debug) {
            // fmt passes through String.format even with no vars, and output goes to standard out
            // rather than Log.
            System.out.println(String.format(fmt, vars));
        }
    }

    public static boolean isChinaCarrier(Context context, NetworkInfo networkinfo) {
        //检查sim卡
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Three operator codes qualify regardless of network, while a fourth qualifies only on an
        // LTE subtype; networkinfo is read only in that case and any other code gives false.
        String simOperator = mTelephonyManager.getSimOperator();
        if (simOperator != null) {
            if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46001")) {//中国移动或联通
                Log.d("QuickPass", "中国联通或移动");
                return true;
            }
            if (simOperator.equals("46003")) {//中国电信
                Log.d("QuickPass", "中国电信");
                int subType = networkinfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
        boolean isMobileDataEnable = false;
        try {
            Class cmClass = ConnectivityManager.class;
            Class[] argClasses = new Class[0];
            // getMobileDataEnabled is looked up reflectively; any failure, such as a missing
            // method or denied access, leaves the result false.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled", argClasses);
            method.setAccessible(true);
            isMobileDataEnable = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMobileDataEnable;
    }


    public static boolean isPhoneNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else if (!str.contains("-")) {
            return Pattern.compile("\\d{11}").matcher(str).matches();
        } else {
            return true;
        }
    }

    public static int resolveIpToInt(String ip) {
        int addr = -1;

        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            return -1;
        }

        byte[] byteAddr = inetAddress.getAddress();
        addr = ((byteAddr[3] & 0xff) << 24)
                | ((byteAddr[2] & 0xff) << 16)
                | ((byteAddr[1] & 0xff) << 8)
                | ((byteAddr[0] & 0xff));

        return addr;

    }


    public static void bindProcessToMobileNetwork(Context context) {
        // Does nothing below API 21. The request is asynchronous and has no timeout, so binding
        // happens only if a cellular network later becomes available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From then on the whole process's sockets default to that network until
                        // the binding is changed. API 23+ uses bindProcessToNetwork and 21–22 the
                        // older static method.
                        connectivityManager.bindProcessToNetwork(network);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    connectivityManager.unregisterNetworkCallback(this);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);

        }

    }


    public static String getDeviceId(Context context) {
        String deviceId = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if ((CommonUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))) {
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            //ignore
        }
        if (deviceId == null) {
            // A missing permission, an exception or a null ID all come back as an empty string,
            // never null.
            deviceId = "";

        }
        return deviceId;
    }


    public static String extractHost(String url) {
        int pos = url.indexOf("://");

        String host = url;
        if (pos > 0) {
            host = host.substring(pos + 3);
        }

        pos = host.indexOf(':');
        if (pos >= 0) {
            host = host.substring(0, pos);
        }

        pos = host.indexOf('/');
        if (pos >= 0) {
            host = host.substring(0, pos);
        }

        pos = host.indexOf('?');
        if (pos >= 0) {
            host = host.substring(0, pos);
        }

        return host;
    }


    public static String getSubscriberId(Context context) {
        String subscriberId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (CommonUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                subscriberId = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
        }
        if (subscriberId == null) {
            subscriberId = "";

        }
        return subscriberId;
    }


    public static String toUnicodeHex(String value) {
        String hex = "";
        for (int i = 0; i < value.length(); i++) {
            // Hex digits are not padded, so the output cannot be split back into characters: 'A'
            // gives "41" but a newline gives "a", and "Ab" gives "4162".
            hex += Integer.toHexString(value.charAt(i));
        }

        return hex;

    }


    public static String bytesToHex(String str) {
        // Uses the platform default charset; each byte becomes two lowercase hex digits,
        // zero-padded, so "A\n" gives "410a".
        byte[] bytes = str.getBytes();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1)
                stringBuilder.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            else
                stringBuilder.append(Integer.toHexString(0xFF & bytes[i]));
        }
        return stringBuilder.toString();

    }

    public static void logError(String errorMsg) {
        if (QuickPass.debug) {
            // Sent to Log.e only in debug mode; otherwise the message is dropped.
            Log.e("QuickPass", errorMsg);
        }

    }

}
