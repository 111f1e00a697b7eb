/*
 * Callback telling whether the proximity sensor reads near (true) or far (false).
 */
package com.cydelix.tangmeeting.meeting.sensor;

public interface ProximityListener {
    void onProximalChanged(boolean isNear);
}
