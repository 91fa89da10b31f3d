/*
 * Picks the newest last-known location across the enabled location providers.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtil {

    /**
     * 各定位源中最近的一次已知位置, 没有权限或没有位置时为null
     */
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            // The newer fix wins by its timestamp, regardless of accuracy. Equal times keep the
            // earlier provider's fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
