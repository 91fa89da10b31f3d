package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * What the SDK knows of its host: context, the activity in front, channel, screen direction and
 * the versions of the SDK, its baseline scripts and the script bundle in use.
 */
public class BugoSDK {
    /** Version of the scripts shipped in assets/lua. */
    public static final int BASELINE_CODE = 1;
    /** Application meta-data naming the distribution channel. */
    public static final String META_CHANNEL = "BUGO_CHANNEL";

    private static final BugoSDK instance = new BugoSDK();

    /** The host app's version name; set by init. */
    public String version;
    private Context context;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private String channel;
    private int screenDirection = BugoConfig.SCREEN_PORTRAIT;
    private Application tracked;
    private boolean x5Ready;

    public static BugoSDK getInstance() {
        return instance;
    }

    void init(BugoConfig config) {
        context = config.getAppContext();
        if (config.getContext() instanceof Activity) {
            currentActivity = new WeakReference<>((Activity) config.getContext());
        }
        screenDirection = config.getScreenDirection();
        version = DeviceUtils.getAppVersion(context);
        channel = readChannel(context);
        if (context instanceof Application && context != tracked) {
            tracked = (Application) context;
            tracked.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    private static String readChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                return String.valueOf(info.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "official";
    }

    public Context getContext() {
        return context;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public String getChannel() {
        return channel;
    }

    public int getScreenDirection() {
        return screenDirection;
    }

    /**
     * Whether the host has the X5 (TBS) web core loaded: set by the host (setX5Ready) once its X5
     * environment is up; until then pages use the system WebView.
     */
    public boolean isX5Ready() {
        return x5Ready;
    }

    public void setX5Ready(boolean ready) {
        x5Ready = ready;
    }

    /** Version of the scripts in use: the downloaded bundle's, else the baseline's. */
    public int nativeGetVersion() {
        int bundle = BundleManager.getInstance().getVersion();
        return bundle > 0 ? bundle : BASELINE_CODE;
    }

    public int nativeGetBaelineCode() {
        return BASELINE_CODE;
    }

    /** Version of the downloaded script bundle, 0 when none is installed. */
    public int nativeGetResourceVersion() {
        return BundleManager.getInstance().getVersion();
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
