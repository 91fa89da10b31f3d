/*
 * Answers a location query with a four-slot array of a status code, an always-null second slot,
 * latitude and longitude. Status 0 means the SDK context was available, with null coordinates when
 * no last location is known. Status -101 means there was no context.
 */
package com.netease.bugo.sdk.lua.location;

import android.content.Context;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.util.LocationUtil;

public class Location implements ILocation{
    @Override
    public Object[] getRecentlyLocation() {
        Context appContext = BugoSDK.getInstance().getContext();
        if (appContext != null) {
            android.location.Location location = LocationUtil.getLastLocation(appContext);
            if (location != null) {
                return new Object[] {
                        0, null, location.getLatitude(), location.getLongitude()
                };
            } else {
                return new Object[] {
                        0, null, null, null
                };
            }
        } else {
            return new Object[] {
                    -101, null, null, null
            };
        }
    }
}
