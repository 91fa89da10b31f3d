/*
 * Streams gravity sensor readings to a Lua callback. enableAsync stores the callback and registers
 * this object as a listener, onSensorChanged forwards each reading, and disable clears the
 * callback and unregisters. Results are {code, message} arrays with 0 for success.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IGravity;

import org.keplerproject.luajava.LuaObject;

public class Gravity implements SensorEventListener,IGravity {
    private Sensor mGravitySensor;
    private BugoManager.CallbackHolder mLuaCallback;
    private SensorManager mSensorManager  = (SensorManager) BugoSDK.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);

    public Gravity() {
        if (mSensorManager != null) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        }
    }

    @Override
    public Object[] disable() {
        // Clearing the callback first means an event delivered before unregistering is dropped by
        // the null check in onSensorChanged.
        mLuaCallback = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] enableAsync(LuaObject cb, Object ctx) {
        // The callback is stored before the support check, so it is replaced even when -9 is
        // returned.
        mLuaCallback = new BugoManager.CallbackHolder(ctx, cb);

        if (mGravitySensor != null) {
            // mGravitySensor is only set when the manager was found, so the manager is non-null
            // here.
            mSensorManager.registerListener(this, mGravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            return new Object[]{0, null};
        } else {
            return new Object[]{-9, "not supported"};
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            if (mLuaCallback != null){
                // Arguments are the x, y and z components followed by the event timestamp in
                // nanoseconds.
                mLuaCallback.invoke(new Object[]{event.values[0],event.values[1],event.values[2],event.timestamp});
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
