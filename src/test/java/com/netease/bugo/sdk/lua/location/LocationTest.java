/*
 * Checks that Location.getRecentlyLocation returns three nils when no provider has a last known
 * location. Otherwise it returns the latitude and longitude of the newest fix among those set on
 * the shadow LocationManager.
 */
package com.netease.bugo.sdk.lua.location;

import android.content.Context;
import android.location.LocationManager;

import com.netease.bugo.sdk.SdkLua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Builds a fix for a provider with the given coordinates and time in milliseconds.
     */
    private static android.location.Location at(String provider, double lat, double lng, long time) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    @Test
    public void theMostRecentKnownLocationOrNils() throws Exception {
        SdkLua.start();
        // No fix is set yet, so this call records '0 nil nil nil'.
        SdkLua.run("rec(Location.getRecentlyLocation())");
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // The GPS fix at time 2000 is newer than the network fix at 1000, so 30.25 and 120.5 are
        // expected.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 30.25, 120.5, 2000));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 1, 2, 1000));
        assertEquals("0 nil nil nil\n0 nil 30.25 120.5\n", SdkLua.run("rec(Location.getRecentlyLocation()) return seen")[0]);
    }
}
