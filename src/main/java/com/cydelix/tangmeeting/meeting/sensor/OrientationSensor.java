/*
 * Reports screen rotation changes to one OrientationListener. The accelerometer only serves as a
 * trigger. On each sensor event, onSensorChanged reads the default display's rotation. When it
 * differs from the last one recorded and a listener is set, it records the rotation, maps it to an
 * ORIENTATION_ constant and notifies the listener. isLeftOrRightUp reads that same recorded
 * rotation.
 */
package com.cydelix.tangmeeting.meeting.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;

public class OrientationSensor implements SensorEventListener {
    /**
     * Values sent to OrientationListener, each chosen from one Surface rotation in
     * onSensorChanged.
     */
    public final static int ORIENTATION_TOP_UP = 1;
    public final static int ORIENTATION_BOTTOM_UP = 2;
    public final static int ORIENTATION_RIGHT_UP = 3;
    public final static int ORIENTATION_LEFT_UP = 4;

    private static final String TAG = OrientationSensor.class.getSimpleName();
    private SensorManager sensorManager;
    private Sensor sensor;
    private OrientationListener orientationListener;
    private final Display mDisplay;
    /**
     * Starts at ROTATION_0, so a device already upright gets no first callback.
     */
    private int currentRotation = Surface.ROTATION_0;

    public OrientationSensor() {
        sensorManager = (SensorManager) TangSdkApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration happens at construction; unregisterListener removes it from the
        // SensorManager and registerListener restores it.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        mDisplay = ((WindowManager) TangSdkApp.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    /**
     * Ignored when the listener is null or the device has no accelerometer; otherwise it replaces
     * any previous listener and registers with the SensorManager again.
     */
    public void registerListener(OrientationListener orientationListener) {
        if (null != orientationListener && isValid()) {
            this.orientationListener = orientationListener;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unregisterListener() {
        this.orientationListener = null;
        sensorManager.unregisterListener(this);
    }

    private boolean isValid() {
        if (null == sensorManager || null == sensor) {
            return false;
        }
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An unchanged rotation stops here, so frequent accelerometer events reach the listener
        // only on real changes.
        if (currentRotation == mDisplay.getRotation()) {
            return;
        }

        if (orientationListener != null) {
            // Updated only when a listener is set, so a turn to ROTATION_90 made with none set is
            // reported as RIGHT_UP on the first event after one registers.
            currentRotation = mDisplay.getRotation();
            switch (mDisplay.getRotation()) {
                case Surface.ROTATION_0:
                    LogUtil.i(TAG, "---> orientation changed: top up");
                    orientationListener.onOrientationChanged(OrientationSensor.ORIENTATION_TOP_UP);
                    break;
                case Surface.ROTATION_180:
                    LogUtil.i(TAG, "---> orientation changed: bottom up");
                    orientationListener.onOrientationChanged(OrientationSensor.ORIENTATION_BOTTOM_UP);
                    break;
                case Surface.ROTATION_90:
                    LogUtil.i(TAG, "---> orientation changed: right up");
                    orientationListener.onOrientationChanged(OrientationSensor.ORIENTATION_RIGHT_UP);
                    break;
                case Surface.ROTATION_270:
                    LogUtil.i(TAG, "---> orientation changed: left up");
                    orientationListener.onOrientationChanged(OrientationSensor.ORIENTATION_LEFT_UP);
                    break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //Do nothing
    }

    /**
     * 确定手机的姿势：-水平右持 or 水平左持
     */
    public boolean isLeftOrRightUp() {
        // Uses the recorded rotation rather than asking the display, so it can lag while no
        // listener is set.
        return (currentRotation == Surface.ROTATION_90 || currentRotation == Surface.ROTATION_270);
    }
}
