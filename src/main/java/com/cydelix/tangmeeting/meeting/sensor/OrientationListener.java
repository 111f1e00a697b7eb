/*
 * Callback receiving one of OrientationSensor's ORIENTATION_ constants whenever the display
 * rotation changes.
 */
package com.cydelix.tangmeeting.meeting.sensor;

public interface OrientationListener {
    void onOrientationChanged(int orientation);
}
