/*
 * Implements the Lua-callable common services: permission checks and requests, launching or
 * downloading another app, error reporting, delayed callbacks and asset lookup. Each method
 * returns an Object array whose first element is a status code (0 on success, -101 when no context
 * is available), second a message, and further elements the result. Asynchronous methods return at
 * once and deliver their outcome later through a Lua callback run on the main thread.
 * type2Permissions supplies the permission set for a numeric type to both the check and the
 * request path.
 */
package com.netease.bugo.sdk.lua.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICommon;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.netease.bugo.sdk.util.ApkDownloader;
import com.netease.bugo.sdk.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.keplerproject.luajava.LuaObject;

public class Common implements ICommon {
    private final static String ROOT_FILE_PATH = "bugoData";
    private final static String GAME_CONTAINER = "gameContainer";
    private final static String DEVICE_CONTAINER = "deviceContainer";
    private final static int SIZE = 1024 * 4;

    /**
     * Maps a permission type code to Android permissions: 0 is the union of types 1 to 4, and any
     * unknown code yields an empty array.
     */
    private String[] type2Permissions(int type) {
        String[] permissions;
        switch (type) {
            case 0:
                //获取设备唯一id的必需//读写文件的权限//网络权限和定位权限
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            case 1:
                //获取设备唯一id的必需
                permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                break;
            case 2:
                //读写文件的权限
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case 3:
                //网络权限
                permissions = new String[]{Manifest.permission.INTERNET};
                break;
            case 4:
                //定位权限
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                break;
            default:
                permissions = new String[]{};
        }
        return permissions;
    }

    /**
     * Returns true only if every permission is granted, so an empty array, as for an unknown type,
     * returns true.
     */
    private boolean isAllPermissionsGranted(String[] permissions, Context context) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object[] isPermissionGranted(int type) {
        String[] permissions = type2Permissions(type);
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // The third element is the answer, e.g. type 2 with both storage permissions granted
            // gives {0, null, true}.
            return new Object[]{0, null, isAllPermissionsGranted(permissions, context)};
        } else {
            return new Object[]{-101, "no context existed"};
        }
    }

    @Override
    public Object[] requestPermissionAsync(final LuaObject callback, final Object ctx, String explain, int type, boolean goPermission) {
        // An activity is preferred as the context for starting the permission screen, with the
        // application context as fallback.
        Context context = BugoSDK.getInstance().getCurrentActivity();
        if (context == null)
            context = BugoSDK.getInstance().getContext();
        String[] permissions;
        String buttonText = null;
        if (context != null) {
            permissions = type2Permissions(type);
            switch (type) {
                case 0:
                case 1:
                    buttonText = "开启权限";
                    break;
                case 2:
                    buttonText = "开启存储权限";
                    break;
                case 3:
                    buttonText = "开启网络权限";
                    break;
                case 4:
                    buttonText = "开启定位权限";
                    break;
                // Unknown types end with no permissions and a null button text, so the check below
                // passes and the callback fires at once with {0}.
                default:
                    permissions = new String[]{};
            }
            if (!isAllPermissionsGranted(permissions, context)){
                Log.e("Permission","申请权限 打开Activity"+type);
                // The holder carries the Lua callback and its context to the permission screen,
                // which reports the outcome itself.
                TransRequestPermissionsActivity.start(context, new BugoManager.CallbackHolder(ctx,callback),
                        permissions,explain,buttonText,goPermission);
            }else {
                Log.e("Permission","申请权限"+type);
                // Already-granted permissions skip the permission screen and report status 0
                // straight to the callback.
                BugoManager.getInstance().invokeOnMainThread(callback,ctx,new Object[]{0});
            }

            // This only reports that the request was handled; the grant result arrives through the
            // callback.
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "no activity existed"};
        }
    }

    @Override
    public Object[] openGame(String gameName, String gameId, String packageName, String downloadUrl, String fileName) {
        Log.e("lua", "openGame");
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            // A null launch intent means the package cannot be launched, which leads to the
            // download branch.
            Intent launchAppIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchAppIntent == null) {
                if (NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_NONE) {
                    // With no network the user gets a short tip instead of a download attempt, and
                    // the call still returns success.
                    BugoManager.getInstance().getUI().showTip(null, "当前网络异常，请检查后重试", 2);
                } else {
                    ApkDownloader apkDownloader = new ApkDownloader(context);
                    apkDownloader.download(downloadUrl, fileName);
                }
            } else {
                // Needed because the context may be the application context rather than an
                // activity.
                launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchAppIntent);
            }
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "no context existed"};
        }
    }

    @Override
    public Object[] reportError(@NonNull String crashKey) {
        BugoManager.reportOtherError(crashKey);
        return new Object[]{0, null};
    }

    @Override
    public Object[] delayAsync(final LuaObject cb, final Object ctx, long millis) {
        // The timer emits once after millis, and observeOn delivers it on the main thread before
        // the callback is invoked with no arguments.
        Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        BugoManager.getInstance().invokeOnMainThread(cb,ctx,null);
                    }
                });
        // Returns immediately, without waiting for the delay.
        return new Object[]{0, null};
    }

    @Override
    public Object[] resourceIsExist(String path) {
        try {
            AssetManager assetManager = BugoSDK.getInstance().getContext().getAssets();
            // Opening and closing the stream probes for the asset; any exception, including a
            // missing file or a null context, reports false while keeping status 0.
            assetManager.open(path).close();
        } catch (Exception e) {
            return new Object[]{0, null, false};
        }
        return new Object[]{0, null, true};
    }
}
