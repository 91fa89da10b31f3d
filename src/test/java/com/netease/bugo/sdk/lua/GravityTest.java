/*
 * Checks the Lua Gravity module. Without a gravity sensor, enableAsync returns -9. Once one is
 * added, a sensor event reaches the Lua callback as x, y, z and timestamp. After disable() a later
 * event adds nothing.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.netease.bugo.sdk.SdkLua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GravityTest {

    @Test
    public void sensorEventsReachLuaUntilDisabledAndWithoutTheSensorItAnswersMinus9() throws Exception {
        SdkLua.start();
        // No gravity sensor is registered yet, so the call returns -9 and never calls back.
        assertEquals("-9 not supported\n", SdkLua.run("rec(Gravity.enableAsync(rec, 'g')) return seen")[0]);

        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The sensor is added to the shadow manager, then start() runs again, so the next enable
        // runs on a fresh SDK instance.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(gravity);
        SdkLua.start();
        SdkLua.run("rec(Gravity.enableAsync(rec, 'g'))");
        SensorEvent event = SensorEventBuilder.newBuilder(gravity, new float[]{0.5f, -9.75f, 0.25f}).setTimestamp(1234).build();
        sensors.sendSensorEventToListeners(event);
        // Runs any delivery posted to the main looper before the next step.
        ShadowLooper.idleMainLooper();
        SdkLua.run("rec(Gravity.disable())");
        // This event comes after disable and must add no line to seen.
        sensors.sendSensorEventToListeners(event);
        ShadowLooper.idleMainLooper();
        assertEquals("0 nil\ng 0.5 -9.75 0.25 1234\n0 nil\n", SdkLua.seen());
    }
}
