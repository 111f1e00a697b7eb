/*
 * Turns proximity sensor events into near or far callbacks for the single ProximityListener held
 * in proximityListener.
 */
package com.cydelix.tangmeeting.meeting.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;

/**
 * Forwards proximity readings as a near or far flag; registered with the SensorManager at
 * construction and whenever a listener is set, and released when the listener is removed.
 */
public class ProximitySensor implements SensorEventListener {
    private static final String TAG = ProximitySensor.class.getSimpleName();
    private SensorManager sensorManager;
    private Sensor sensor;
    private ProximityListener proximityListener;

    public ProximitySensor() {
        sensorManager = (SensorManager) TangSdkApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registering at construction keeps events flowing before any listener is set;
        // onSensorChanged drops them until one is.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void registerListener(ProximityListener proximityListener) {
        // A null listener or a device without a proximity sensor leaves the current listener and
        // registration untouched.
        if (null != proximityListener && isValid()) {
            this.proximityListener = proximityListener;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterListener() {
        // Cleared before unregistering, so any event still delivered is dropped by the null check
        // in onSensorChanged.
        this.proximityListener = null;
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
        }
    }

    private boolean isValid() {
        if (null == sensorManager || null == sensor) {
            return false;
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (proximityListener == null || event == null) {
            return;
        }

        // Only the first reading is used: exactly 0 counts as near and any other distance as far,
        // e.g. 0.0 gives true and 5.0 gives false.
        float value = event.values[0];
        LogUtil.i(TAG, "onProximalChanged: " + value);
        if (value == 0f) {
            proximityListener.onProximalChanged(true);
        } else {
            proximityListener.onProximalChanged(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //Do nothing
    }
}
